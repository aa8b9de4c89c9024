/*
 * Drives MessageSender end to end against a local server. Messages pass the server-side filter,
 * are written to msg_ files in a private app dir, and go out as signed, encrypted batches. Failed
 * posts are kept in resend_ files and sent again later. batch() asks the server which batches it
 * accepted, and cached() reads the cache files so the test can see what is waiting on disk.
 * MessageSender is a single started instance, so one test runs every stage in order. Each stage
 * relies on the state the earlier ones left: the session, the configured data URL and the cache
 * dir.
 */
package com.syverio.client.data.utils;

import static com.syverio.client.core.activationcode.XGActivationCodeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {
    /**
     * The sender's data URL points at this server, and stop() closes it after the test.
     */
    private final StandInServer server = StandInServer.start();

    public MessageSenderTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The i-th batch that the stand-in accepted (sign checked, decrypted), or null. */
    private JSONObject batch(int i) {
        try {
            // An empty POST to the batches path returns the list of accepted batches in arrival
            // order. An index past the end gives null, so waitFor keeps polling.
            JSONArray batches = new JSONObject(HttpUtil.httpPost(new byte[0], server.url("/syverio/bisdk/batches?appId=1001"), 5000)).getJSONArray("batches");
            return i < batches.length() ? batches.getJSONObject(i) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the cache files whose names start with prefix hold. */
    private static String cached(File dir, String prefix) {
        StringBuilder text = new StringBuilder();
        // Files with other prefixes add an empty string, so an empty result means no file with
        // this prefix holds data.
        for (File file : dir.listFiles()) {
            try {
                text.append(file.getName().startsWith(prefix) ? new String(Files.readAllBytes(file.toPath())) : "");
            } catch (IOException e) {
                // deleted while read
            }
        }
        return text.toString();
    }

    // MessageSender is one instance with its threads, started once: one test drives it
    @Test
    public void messagesGoOutInSignedEncryptedBatchesAndFailedPostsAreResent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XGInfo.init(app);
        // Only the base path is set; the batchpush request checked below is sent under it.
        XGInfo.getConfig().put("xgDataUrl", server.url("/syverio"));
        String filter = server.url("/syverio/bisdk/filter");
        // The filter that excludes msgType debug is stored on the server first, so
        // initMessageFilter fetches it and the debug message is dropped.
        HttpUtil.httpPost("{\"excludes\":[\"debug\"]}".getBytes(), filter + "?appId=1001", 5000);
        MessageSender.instance.initMessageFilter(app, filter, "1001");
        MessageSender.refreshNetworkType(app);
        // onStart must come before send for the messages to be written to cache and posted.
        MessageSender.onStart(app);
        MessageSender.send(new JSONObject().put("msgType", "login"));
        MessageSender.send(new JSONObject().put("msgType", "debug"));
        File cache = app.getDir("syverio-data", Context.MODE_PRIVATE);
        assertTrue(waitFor(() -> cached(cache, "msg_").contains("\"msgType\":\"login\"")));
        // The debug message was excluded by the filter, so it never reaches a cache file.
        assertFalse(cached(cache, "msg_").contains("debug"));

        JSONObject batch = waitFor(() -> batch(0));
        // The query must carry a 40-hex-digit sign, crypto=1 and the platform, in exactly this
        // order.
        assertTrue(server.received("/syverio/bisdk/batchpush").get(0).query.matches("appId=1001&sign=[0-9a-f]{40}&crypto=1&platform=android"));
        JSONObject head = batch.getJSONObject("head");
        assertEquals("syverio", head.getString("channel"));
        assertEquals("vng.com.gtsdk", head.getString("packageName"));
        // The network type comes from the refreshNetworkType call above.
        assertEquals("MOBILE", head.getString("network"));
        assertEquals(XGInfo.getXGDeviceId(), head.getString("deviceId"));
        assertEquals("1.0.0", head.getString("xgVersion"));
        JSONArray content = batch.getJSONArray("content");
        assertEquals(1, content.length());
        assertEquals("login", content.getJSONObject(0).getString("msgType"));
        // The first message sent gets sequence number 1.
        assertEquals(1, content.getJSONObject(0).getInt("msgSeq"));
        // After the batch is accepted its msg_ file is gone, so the login message is not sent
        // twice.
        assertEquals("", cached(cache, "msg_"));

        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        // Entering the game with a role starts heartbeats that carry the role id and an online
        // session id.
        MessageSender.onEnterGame(role);
        JSONObject heartbeat = waitFor(() -> batch(1)).getJSONArray("content").getJSONObject(0);
        assertEquals("device.heartbeat", heartbeat.getString("msgType"));
        assertEquals("r1", heartbeat.getString("roleId"));
        String session = heartbeat.getString("onlineSessionId");

        // the data server cannot be reached: the heartbeat is kept for a resend
        MessageSender.onStop();
        // Stopping and logging out ends the session, so the next onEnterGame opens a new one, and
        // the two session ids are compared below.
        MessageSender.onLogoutFinish();
        // Pointing at the /down path makes the post fail, which moves the heartbeat into a resend_
        // file.
        XGInfo.getConfig().put("xgDataUrl", server.url("/syverio/down"));
        MessageSender.onStart(app);
        MessageSender.onEnterGame(role);
        assertTrue(waitFor(() -> cached(cache, "resend_").contains("device.heartbeat")));
        XGInfo.getConfig().put("xgDataUrl", server.url("/syverio"));
        // resendAll is called in every round until a third batch arrives at the restored URL.
        heartbeat = waitFor(() -> {
            MessageSender.instance.resendAll();
            return batch(2);
        }).getJSONArray("content").getJSONObject(0);
        assertEquals("device.heartbeat", heartbeat.getString("msgType"));
        assertFalse(session.equals(heartbeat.getString("onlineSessionId")));
        // A resend that succeeds deletes its file.
        assertEquals("", cached(cache, "resend_"));

        // the network is slow: the post in flight and a full queue of posts wait; the next batch is kept for a resend
        CountDownLatch posting = new CountDownLatch(1);
        CountDownLatch slow = new CountDownLatch(1);
        Runnable post = () -> {
            posting.countDown();
            try {
                slow.await();
            } catch (InterruptedException e) {
                // ends the post
            }
        };
        // The sender's private executor is read by reflection, so its thread and queue can be
        // filled directly.
        ThreadPoolExecutor posts = ReflectionHelpers.getField(MessageSender.instance, "httpExecutor");
        posts.execute(post);
        // Waiting until the first task runs means the tasks that follow have to queue behind it.
        posting.await();
        // The check below relies on 100 blockers being enough to fill the executor's queue.
        for (int i = 0; i < 100; i++) {
            posts.execute(post);
        }
        MessageSender.send(new JSONObject().put("msgType", "level.up"));
        assertTrue(waitFor(() -> cached(cache, "resend_").contains("level.up")));
        // Releasing the latch lets every blocked task finish, so no executor thread is left
        // waiting after the test.
        slow.countDown();
    }

    @Test
    public void lostPackageIsReadFromItsPercent() {
        // The percent sign is stripped before parsing: 100% counts as not passed and 12.5% as
        // passed.
        NetworkDelay delay = new NetworkDelay();
        delay.setLostPackage("100%");
        assertFalse(delay.getIsPassed());
        assertEquals(100f, delay.getLostPackage(), 0);
        delay.setLostPackage("12.5%");
        assertTrue(delay.getIsPassed());
        assertEquals(12.5f, delay.getLostPackage(), 0);
        // Text that is not a number leaves the last parsed value in place.
        delay.setLostPackage("lost%");
        assertEquals(12.5f, delay.getLostPackage(), 0);
    }
}
