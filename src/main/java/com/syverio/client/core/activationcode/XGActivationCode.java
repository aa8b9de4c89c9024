/*
 * Runs the channel activation-code flow against the auth server address held by XGInfo.
 * requestXGActivationCode stores the caller's listener in a static field and posts the player's
 * uid, authInfo, device id and channel version. A reply code of "0" reports success, "4000" opens
 * an XGActivationDialog so the player can type a code, and any other code reports failure. The
 * dialog then calls verifyXGActivationCode, which reports to its own listener. On a non-200
 * status, though, it goes straight to the stored listener, so a request must have run before any
 * verification.
 */
package com.syverio.client.core.activationcode;

import android.app.Activity;
import android.content.Context;

import com.syverio.client.api.update.HotUpdate;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.dialog.XGActivationDialog;
import com.syverio.client.core.utils.HttpHelpUtils;
import com.syverio.client.core.utils.ToastUtil;
import com.syverio.client.core.utils.XGChannelCoreUtils;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道激活码管理类
 */
public class XGActivationCode {

    /**
     * Lazily created by getInstance. The instance holds no state of its own, because the listener
     * is static.
     */
    private static XGActivationCode instance;

    /**
     * Set by each requestXGActivationCode call and read later by the dialog and by
     * verifyXGActivationCode; a second request replaces the first caller's listener.
     */
    private static XGActivationCodeListener xgActivationCodeListener;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static XGActivationCode getInstance() {
        if (instance == null) {
            synchronized (XGActivationCode.class) {
                if (instance == null) {
                    instance = new XGActivationCode();
                }
            }
        }

        return instance;
    }

    /**
     * 激活码请求服务器网关
     */
    private static final String REQUEST_XG_ACTIVATION_CODE_URL = "/activation/code/request";

    /**
     * 激活码校验服务器网关
     */
    private static final String VERIFY_XG_ACTIVATION_CODE_URL = "/activation/code/exchange";

    /**
     * 验证激活码返回码
     */
    private static final String INPUT_ACTIVATION_CODE = "4000";
    /**
     * Compared as a string with the JSON "code" field of both replies; in a request reply, any
     * value other than this or "4000" counts as failure.
     */
    private static final String SUCCESS = "0";

    /**
     * Lets the dialog and the verify callback reach the listener of the last request; it is null
     * until a request has been made.
     */
    public static XGActivationCodeListener getXgActivationCodeListener() {
        return xgActivationCodeListener;
    }

    /**
     * 请求渠道激活
     *
     * @param context 上下文环境
     */
    public void requestXGActivationCode(final Context context, final String authInfo, final XGActivationCodeListener listener) {
        // Stored first so that it is already in place when the dialog later reports the outcome.
        xgActivationCodeListener = listener;
        // Initialised here because the device id and the auth URL read below come from XGInfo.
        XGInfo.init(context);

        LinkedList<NameValuePair> params = new LinkedList<>();
        XGHelpUtils.addParam(params, "uid", XGChannelCoreUtils.getUidByAuthInfo(authInfo));
        XGHelpUtils.addParam(params, "authInfo", authInfo);
        XGHelpUtils.addParam(params, "deviceId", XGInfo.getXGDeviceId());
        XGHelpUtils.addParam(params, "channelVersion", HotUpdate.getAESChannelVersion(context));


        String reqBody = HttpHelpUtils.sendPostBodyMessage(context, params);
        // With no auth URL configured, no request is sent and activation fails at once.
        if (StringUtil.isEmpty(XGInfo.getXGAuthUrl())) {
            listener.ActivatedFail("激活服务器地址为空");
        } else {
            XGLog.i("requestXGActivationCode , request body : " + reqBody);

            // The full address is the configured auth URL with the request path appended.
            HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + REQUEST_XG_ACTIVATION_CODE_URL, reqBody, true, new IHttpExecuteCallback() {
                @Override
                public void callback(int httpCode, String response) {
                    // Only a 200 status has its body parsed; any other status is treated as a
                    // network error.
                    if (httpCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException if "code" or "msg" is missing, and
                            // the catch below turns that into a failure carrying the exception
                            // message.
                            String code = jsonObject.getString("code");
                            final String msg = jsonObject.getString("msg");
                            if (SUCCESS.equals(code)) {
                                listener.ActivatedSuccess();//激活成功
                            } else if (INPUT_ACTIVATION_CODE.equals(code)) {
                                // Code 4000 is not reported to the listener here; the dialog
                                // reports success or failure once the player acts.
                                inputActivationCode(context, authInfo);//去输入激活码
                            } else {
                                // For other codes the server's msg goes both to the listener and
                                // to a toast dialog posted through runOnUiThread, which needs
                                // context to be an Activity.
                                xgActivationCodeListener.ActivatedFail(msg);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToastDialog(context, msg);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.ActivatedFail(e.getMessage());
                        }
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, "网络异常，请检查网络");
                            }
                        });
                        // The listener receives the same text the toast shows.
                        listener.ActivatedFail("网络异常，请检查网络");
                    }
                }
            });
        }
    }

    /**
     * The dialog is built and shown on the UI thread, because this is reached from the HTTP
     * callback.
     */
    private void inputActivationCode(final Context context, final String authInfo) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGActivationDialog xgActivationDialog = new XGActivationDialog(context, authInfo);
                xgActivationDialog.show();
            }
        });

    }

    /**
     * 校验激活码
     *
     * @param context
     * @param authInfo
     * @param activationCode
     * @param verifyActivationCodeListener
     */
    public void verifyXGActivationCode(final Context context, final String authInfo, String activationCode, final XGVerifyActivationCodeListener verifyActivationCodeListener) {
        // Sends uid, authInfo and the typed code; unlike the request, this path does not check
        // whether the auth URL is set.
        LinkedList<NameValuePair> params = new LinkedList<>();
        XGHelpUtils.addParam(params, "uid", XGChannelCoreUtils.getUidByAuthInfo(authInfo));
        XGHelpUtils.addParam(params, "authInfo", authInfo);
        XGHelpUtils.addParam(params, "activationCode", activationCode);

        String reqBody = HttpHelpUtils.sendPostBodyMessage(context, params);
        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + VERIFY_XG_ACTIVATION_CODE_URL, reqBody, true, new IHttpExecuteCallback() {
            @Override
            public void callback(int httpCode, String response) {
                if (httpCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // "0" means the code was accepted; any other code passes the server's msg
                        // to the verify listener, and the dialog shows it in its error panel.
                        if (SUCCESS.equals(code)) {
                            verifyActivationCodeListener.verifyActivationCodeSuccess();//激活成功
                        } else {
                            verifyActivationCodeListener.verifyActivationCodeFail(msg);
                        }
                    } catch (JSONException e) {
                        verifyActivationCodeListener.verifyActivationCodeFail(e.getMessage());
                    }
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, "网络异常，请检查网络");
                        }
                    });
                    // A non-200 status skips the verify listener and reports failure to the stored
                    // activation listener after the toast, so the dialog stays open on its input
                    // panel.
                    XGActivationCode.getXgActivationCodeListener().ActivatedFail("网络异常，请检查网络");
                }
            }
        });
    }
}
