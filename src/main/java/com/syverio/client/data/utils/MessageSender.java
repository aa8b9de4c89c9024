/*
 * Collects analytics messages into an in-memory queue, writes them on a background thread as JSON
 * lines to a private cache file, and posts each file's contents as one batch to the configured
 * data URL on a single-thread executor. A batch that fails or is rejected is written to a
 * "resend_" file and queued, and a second thread retries those files every 200,000 ms.
 * startHeartbeat (or onStart) must run first, because it sets up cacheDir, the executor and both
 * threads. onEnterGame, onStart, onStop and onLogoutFinish drive a heartbeat session, which is
 * also sent every five minutes while the app is running in game.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.XGDataAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender implements Runnable{
	private static final int HTTP_TIMEOUT = 30*1000;
	/**发送量小时发送时间间隔*/
	private static final long SEND_DURATION = 6 * 1000;
	
	/**SimpleDateFormat is not thread safe: one per thread*/
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		}
	};
	private static final String RESEND_FILE_PREFIX = "resend_";
	private static final String MSG_CACHE_PREFIX = "msg_";
	
	private static final String MSG_SEND_THREAD_NAME = "syverio-data-sender";
	private static final String MSG_RESEND_THREAD_NAME = "syverio-data-resender";

	private static final String CACHE_DIR_NAME = "syverio-data";
	/**
	 * Shared singleton: the static entry points read and change this one instance's fields.
	 */
	public final static MessageSender instance = new MessageSender();
	/**
	 * Process-wide counter behind msgSeq; heartbeats draw from it too, so queued messages alone
	 * may show gaps.
	 */
	private static AtomicLong seqNo = new AtomicLong();
	private static boolean debug = false;
	private static boolean isEncrypt = true;
	
	private File cacheDir;
	
	/**
	 * Active "msg_" file being appended to; reset to null after each send so the next write starts
	 * a new file named by the current millis.
	 */
	private File currentCacheFile;
	
	private LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();
	
	/**
	 * Filled at startup with leftover "resend_" files and by saveForResend after failed posts;
	 * drained by resendAll.
	 */
	private LinkedBlockingQueue<File> resendQueue = new LinkedBlockingQueue<File>();
	
	/**
	 * Time of the last batch send, used by run to flush partial batches after SEND_DURATION.
	 */
	private long lastTime = System.currentTimeMillis();
	
	private long lastHeartBeatTime = System.currentTimeMillis();
	
	/**
	 * Set on onStop only while in game; -1 means no pending stop, which forces a new session on
	 * the next onStart.
	 */
	private long lastStopTime = -1;
	
	/**
	 * Copied into every message as onlineSessionId; replaced by a new UUID on each new heartbeat
	 * session.
	 */
	private String heartbeatSessionId = null;
	
	private ThreadPoolExecutor httpExecutor;
	
	private Thread workThread;
	
	private Thread resendThread;
	
	private boolean isRunning = false;
	
	private boolean isStarted = false;
	
	private boolean isEnterGame = false;
	
	private RoleInfo roleInfo = null;
	
	private String networkType = null;
	
	private MessageFilter messageFilter = null;
	
	public synchronized RoleInfo getRoleInfo() {
		return roleInfo;
	}

	public synchronized void setRoleInfo(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}
		
	public void initMessageFilter(Context context, String url, String appId) {
		this.messageFilter = new MessageFilter(context, url, appId);
	}
	
	/**
	 * Stamps ids, time and sequence first, then only enqueues; all I/O happens later on the send
	 * thread, and any stamping error drops the message with a warning.
	 */
	public static void send(JSONObject msg) {
		try {
			putAttributes(msg);
			instance.queue.offer(msg);
		} catch (Exception e) {
			//ignore any error
			XGLog.w("send msg failed" + e);
		}
	}
	
	private static void putAttributes(JSONObject msg) throws JSONException {
		String msgId = UUID.randomUUID().toString();
		msg.put("msgId", msgId);
		msg.put("timestamp", DATE_FORMAT.get().format(new Date()));
		msg.put("xgAuthToken", XGDataConfig.getAuthToken());
		msg.put("onlineSessionId", instance.heartbeatSessionId);
		long seq = seqNo.incrementAndGet();
		msg.put("msgSeq", seq);
		if(debug){
			XGLog.d("TOSEND SEQNO:" + seq + "msgId:"+msgId+ "msgType:" + msg.getString("msgType"));
		}
	}

	/**
	 * Repeat calls still run XGInfo.init but return before anything else, so threads, executor and
	 * cache directory are created once.
	 */
	public static void startHeartbeat(Context applicationContext) {
		XGInfo.init(applicationContext);
		if(instance.isStarted){
			XGLog.w("[DataMonitor] syverio data sender has been started");
			return;
		}
		instance.isStarted = true;
		XGLog.i("start syverio data sender");
		instance.cacheDir = applicationContext.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);
		instance.workThread = new Thread(instance, MSG_SEND_THREAD_NAME);
		instance.resendThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true){
					try {
						Util.threadSleep(20 * 10000);
						instance.resendAll();
					} catch (Throwable e) {
						XGLog.w("error when resend thread" + e);
					}
				}				
			}
		}, MSG_RESEND_THREAD_NAME);
		// Core size 0, at most one worker and a 100-slot queue: batches are posted one at a time,
		// and once 100 are waiting, execute throws and the batch goes to saveForResend.
		instance.httpExecutor = new ThreadPoolExecutor(
				0, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
		// Restores state from an earlier run: "resend_" files are queued for retry, and a "msg_"
		// file becomes the active cache file so its lines go out with the next batch.
		File[] files = instance.cacheDir.listFiles();
		for (File file : files) {
			if (file.getName().startsWith(RESEND_FILE_PREFIX)) {
				instance.resendQueue.offer(file);
			} else if (file.getName().startsWith(MSG_CACHE_PREFIX)) {
				instance.currentCacheFile = file;
			}
		}
		instance.workThread.start();
		instance.resendThread.start();
	}
	/**
	 * Ignored while already in game; otherwise stores the role, starts a new session id and sends
	 * a heartbeat at once.
	 */
	public static void onEnterGame(RoleInfo roleInfo){
		if(instance.isEnterGame){
			XGLog.w("role has enter the game.");
			return ;
		}
		instance.isEnterGame=true;
		instance.setRoleInfo(roleInfo);
		instance.heartbeatSessionId = UUID.randomUUID().toString();
		instance.sendHeartbeat();
	}
	
	public static void onMissionSuccess(RoleInfo roleInfo,String missionId,String missionName,String ext) {
		instance.setRoleInfo(roleInfo);
	}

	public static void onLogoutFinish() {
		instance.isEnterGame = false;
		instance.setRoleInfo(null);		
	}
	
	/**
	 * A heartbeat session is renewed only if the app was stopped with no game in progress or for
	 * more than 30,000 ms; a return after 10 s keeps the old session id.
	 */
	public static void onStart(Context applicationContext) {
		startHeartbeat(applicationContext);
		if(instance.isEnterGame){
			if (instance.lastStopTime <= 0 || (System.currentTimeMillis() - instance.lastStopTime) > 30*1000) {
				instance.heartbeatSessionId = UUID.randomUUID().toString();
				instance.sendHeartbeat();
			}
		}				
		instance.isRunning = true;
	}

	public static void refreshNetworkType(Context applicationContext) {
		instance.networkType = NetworkUtil.getNetworkTypeName(applicationContext);
	}
	
	public static void onStop(){
		instance.isRunning = false;
		if(instance.isEnterGame){
			instance.lastStopTime = System.currentTimeMillis();
		}else{
			instance.lastStopTime = -1;
		}	
	}
	
	/**
	 * Runs forever on the send thread: each second it writes queued messages to the cache file,
	 * sends a batch whenever 50 have built up, and sends a smaller batch once 6 s have passed
	 * since the last send.
	 */
	public void run() {
		int count = 0;
		int N = 50;
		while (true) {
			try {
				// keep draining without sleeping while full batches are available
				while (true) {
					// 5 * 60 * 1000 = 300,000 ms; if roleInfo is null, sendHeartbeat leaves
					// lastHeartBeatTime unchanged, so this check passes again on every pass.
					if (System.currentTimeMillis() - lastHeartBeatTime > 5 * 60 * 1000 && isRunning && isEnterGame) {
						sendHeartbeat();
					}
					// count adds up across passes until a send; e.g. with 120 queued: 50 then
					// send, 50 then send, then 20 left waiting in the file for the time check
					// below.
					int num = queue2File(N);
					count += num;
					if (count < N) {
						break;
					}
					sendCachedMsg();
					count = 0;
				}
				// Math.abs lets a send still happen if the clock moves backwards.
				if(Math.abs(System.currentTimeMillis() - lastTime) >= SEND_DURATION){
					if(count > 0){
						sendCachedMsg();
						count = 0;
					}
				}
			} catch (Throwable e) {
				XGLog.w("[DataMonitor] send thread has error"+e);
			}
			Util.threadSleep(1000);
		}
	}
	
	/**
	 * Appends at most n messages to the current cache file, opening and closing it on every call,
	 * and returns how many were written.
	 */
	private int queue2File(int n) throws IOException {
		int count = 0;
		if (currentCacheFile == null) {
			currentCacheFile = new File(cacheDir, MSG_CACHE_PREFIX + System.currentTimeMillis());
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(currentCacheFile, true);
			JSONObject json = null;
			while ((json = queue.poll()) != null) {
				try {
					// A message is dropped only when the filter says so; if the filter throws, the
					// message is still written.
					if(messageFilter != null && messageFilter.exclude(json)){
						continue;
					}
				} catch(Exception e){
					XGLog.w("filter msg failed" + e);
				}
				writeMsgToCache(writer, json);
				count++;
				
				if (count >= n) {
					break;
				}
			}
		} finally {
			Util.close(writer);
		}
		return count;
	}

	private void writeMsgToCache(Writer writer, JSONObject json)
			throws IOException {
		writer.write(json.toString());
		writer.write("\n");
		writer.flush();		
	}
	
	/**
	 * Resets lastTime even when there is no file, and clears currentCacheFile, so messages queued
	 * after this go into a new file.
	 */
	private void sendCachedMsg() {
		lastTime = System.currentTimeMillis();
		if (currentCacheFile != null) {
			sendMsgBucketFromCache(currentCacheFile);
			currentCacheFile = null;
		}
	}

	/**
	 * Retries files in queue order; on the first failure the file goes back to the tail and the
	 * pass ends, so the rest wait for the next pass.
	 */
	public void resendAll() {
		while (true) {
			File resendFile = resendQueue.poll();
			if (resendFile == null) {
				break;
			}
			try {
				reloadAndSend(resendFile);
			} catch (Exception e) {
				resendQueue.offer(resendFile);
				break;
			}
			Util.delete(resendFile);
		}
	}
	
	/**
	 * The file is deleted in finally whether it was empty, unreadable or handed to the executor;
	 * from then on, failed posts live only in the resend copy made by sendMsgAsync.
	 */
	private void sendMsgBucketFromCache(File file) {
		try {
			List<String> lines = Util.readLines(file);
			if (lines.isEmpty()) {//空文件不发送
				return;
			}
			JSONObject msg = buildBatchJsonMsg(lines);
			sendMsgAsync(msg.toString().getBytes());
		} catch(Exception e) {
			XGLog.w("[DataMonitor] read cached msg from file failed" + e);
		} finally {
			if (!Util.delete(file)) {
				XGLog.w("[DataMonitor] delete cache file failed, file name is " + file.getAbsolutePath());
			}
		}
	}
	/**
	 * Wraps the cached lines in one object with a fresh header; lines that fail to parse are
	 * logged and left out while the others are still sent.
	 */
	public JSONObject buildBatchJsonMsg(List<String> lines)
			throws JSONException, FileNotFoundException, IOException {
		JSONObject msg = new JSONObject();
		JSONObject head = new JSONObject();
		prepareMsgHeader(head);

		msg.put("head", head);
		
		JSONArray contents = new JSONArray();
		for (String line : lines) {
			try {
				JSONObject msgContent = new JSONObject(line);
				contents.put(msgContent);
				if(debug){
					XGLog.d("SENDED SEQNO:"+ msgContent.getString("msgSeq") + "msgId:"+ msgContent.getString("msgId"));
				}
			} catch(JSONException e) {
				XGLog.w("[DataMonitor] parse json from cache file failed" + e);
			}
		}
		msg.put("content", contents);
		
		return msg;
	}

	/**
	 * Both failure paths keep the raw, unencrypted JSON bytes, so a retry goes through the same
	 * encryption and signing.
	 */
	private void sendMsgAsync(final byte[] content){
		try {
			httpExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						sendMsgEncrypted(content);
					} catch(Exception e) {
						XGLog.w("post statistics data failed" + e);//file will be resend
						saveForResend(content);
					}
				}
			});
		} catch(RejectedExecutionException e) {
			saveForResend(content);//queue full: file will be resend
		}
	}
	
	/**
	 * If encryption returns null, the plain bytes are sent with crypto=0; the signature always
	 * covers the bytes actually posted.
	 */
	private void sendMsgEncrypted(final byte[] content) throws Exception {
		if(content != null) {
			String url;
			if(isEncrypt){
				byte[] encryptContent = EncryptUtil.encryptNoException(content,getKey());
				if(encryptContent == null){
					url = getSendDataUrl(content, false);
					sendMsgByHttp(content, url);
				}else{
					url = getSendDataUrl(encryptContent, true);
					sendMsgByHttp(encryptContent, url);
				}
			}else{
				url = getSendDataUrl(content, false);
				sendMsgByHttp(content, url);
			}
		}
	}
	
	private String getKey() {
		String input = XGDataConfig.getXGAppId() + "YOUR_KEY_SALT";
		String md5 = MD5Util.md5(input);
		return md5.toLowerCase();
	}
	private void sendMsgByHttp(final byte[] content, String url) throws Exception{
		try {
			String result = HttpUtil.httpPost(content, url, HTTP_TIMEOUT);
			XGLog.i("[DataMonitor] post statistics data success, ret is " + result);
		} catch(Exception e) {
			XGLog.w("[DataMonitor] post statistics data failed."+e);
			throw e;//file will be resend
		}		
	}
	
	/**
	 * HMAC-SHA1 of the body with the app key, in hex or whatever form SHA1Util returns; the crypto
	 * flag tells the server whether the body is encrypted.
	 */
	public String getSendDataUrl(byte[] content,boolean isEncrypt) throws Exception {
		String sign = SHA1Util.HmacSHA1Encrypt(content, getKey());
		String url = XGDataConfig.getXGDataUrl() + "/bisdk/batchpush?"
				+ "appId=" + XGDataConfig.getXGAppId()
				+ "&sign=" + sign;
		if(isEncrypt){
			url = url + "&crypto=1&platform=android";
		}else{
			url = url + "&crypto=0&platform=android";
		}
		return url;
	}
	
	/**
	 * The file is queued only after it was written without error; a failed write is only logged
	 * and the batch is dropped.
	 */
	private File saveForResend(byte[] msgJson) {
		File file = new File(cacheDir, RESEND_FILE_PREFIX + System.currentTimeMillis());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			out.write(msgJson);
			out.flush();
			resendQueue.offer(file);
		} catch (IOException e) {
			XGLog.w("[DataMonitor] writer file failed"+e);
		} finally{
			Util.close(out);
		}
		return file;
	}
	
	/**
	 * Reads the whole file in one read call; a short read is only logged and returns normally, so
	 * resendAll then deletes the file.
	 */
	private void reloadAndSend(File file) throws Exception {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			byte[] content = new byte[(int) file.length()];
			int read = fin.read(content);
			if (read != file.length()) {
				XGLog.w("[DataMonitor] failed to read file, file name is " + file.getAbsolutePath());
			} else {
				sendMsgEncrypted(content);
			}
		} finally {
			Util.close(fin);
		}
	}

	/**
	 * Sent straight to the executor as its own one-item batch, skipping the queue, the filter and
	 * the cache file.
	 */
	private void sendHeartbeat(){
		try {
			if(roleInfo != null){
				JSONObject msg = new JSONObject();
				JSONObject head = new JSONObject();
				prepareMsgHeader(head);
				msg.put("head", head);
					
				JSONArray contents = new JSONArray();
				JSONObject attrObj = new JSONObject();
				attrObj.put("msgType", "device.heartbeat");
				XGDataAgent.putRoleInfo(attrObj, getRoleInfo());
				putAttributes(attrObj);
				contents.put(attrObj);
				msg.put("content", contents);
				if(debug){
					XGLog.d("MMSG:"+msg.toString());
				}
				
				sendMsgAsync(msg.toString().getBytes());
				lastHeartBeatTime = System.currentTimeMillis();
			}else{
				XGLog.w("roleInfo is null.");
			}
		} catch(Exception e) {
			XGLog.w("[DataMonitor] send heartbeat failed"+e);
		}
	}
		
	/**
	 * Fixed fields go in first; the config maps fill only keys not yet present, so they never
	 * change the built-in fields.
	 */
	private void prepareMsgHeader(JSONObject head) throws JSONException {
		head.put("batchDataId", UUID.randomUUID().toString());
		head.put("batchTimestamp", DATE_FORMAT.get().format(new Date()));
		head.put("datasource", "client");
		head.put("channel", XGDataConfig.getChannelId());
		head.put("deviceId", XGDataEnviroment.getDeviceId());
		head.put("os", "android");
		head.put("osVersion", Build.VERSION.RELEASE);
		head.put("deviceBrand", Build.BRAND);
		head.put("deviceModel", Build.MODEL);
		head.put("packageName", XGDataEnviroment.getPackageName());
		head.put("appVersion", XGDataEnviroment.getAppVersion());
		head.put("appVersionCode", XGDataEnviroment.getAppVersionCode());
		head.put("appId", XGDataConfig.getXGAppId());
		head.put("buildNumber", XGDataConfig.getXGBuildNumber());
		head.put("msgVersion", "2.0");
		head.put("xgVersion", getXgVersion());
		head.put("sdkVersion", XGDataConfig.getValue("sdkVersion"));
		head.put("deviceScreen", XGDataEnviroment.getScreenSize());
		head.put("network", instance.networkType);
		head.put("xgDataVersion", getXgDataVersion());
		head.put("clientTimeZoneId", XGDataEnviroment.getClientTimeZoneId());
		head.put("clientCountry", XGDataEnviroment.getClientCountry());

		Map<String, String> toSendXgConfigs = XGDataConfig.getXgConfigs();
		if (toSendXgConfigs != null) {
			for (Map.Entry<String, String> entry : toSendXgConfigs.entrySet()) {
				if(!head.has(entry.getKey())){
					head.put(entry.getKey(), entry.getValue());
				}
			}
		}
		Map<String, String> persistenceConfigs = XGDataConfig.getPersistenceConfigs();
		if (persistenceConfigs != null) {
			for (Map.Entry<String, String> entry : persistenceConfigs.entrySet()) {
				if(!head.has(entry.getKey())){
					head.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// Written after the two config maps with put, so these replace any same-named keys those
		// maps added; custom attributes below cannot.
		head.put("uuid", XGDataEnviroment.getUUID());
		head.put("androidId", XGDataEnviroment.getAndroidId());
		head.put("serial", XGDataEnviroment.getSerial());
		String xgAdChannelId = XGDataConfig.getXgAdChannelId();
		if (!TextUtils.isEmpty(xgAdChannelId)) {
			head.put("xgAdChannelId", xgAdChannelId);
		}
		Map<String, String> customCommonAttributes = XGDataConfig
				.getCustomCommonAttributes();
		if (customCommonAttributes != null) {
			for (Map.Entry<String, String> entry : customCommonAttributes
					.entrySet()) {
				if (!head.has(entry.getKey())) {
					head.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	private Object getXgDataVersion() {
		return "2.1.11";
	}
	
	/**
	 * Starts from the configured value and uses the XGVERSION static field read by reflection when
	 * that read succeeds.
	 */
	private String getXgVersion(){
		String xgVersion = XGDataConfig.getXGVersion();
		try {
			xgVersion = (String)RefectUtil.getStaticProperty("com.syverio.client.api.IXGSDK", "XGVERSION");
		} catch (Exception e) {
			XGLog.w("Warn when get xgVersion from IXGSDK.");
		}
		return xgVersion;
	}
	
	public static void setDebug(boolean mDebug){
		debug = mDebug;
	}
}
