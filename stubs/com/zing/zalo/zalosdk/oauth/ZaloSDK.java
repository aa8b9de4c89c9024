package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Zalo SDK's sign-in entry, a service that is not served here. authenticate()
 * asks for the sign-in screen and keeps the listener; nothing succeeds by itself. The login ends
 * when a test or host hands the result back through onActivityResult: RESULT_OK with the extras
 * EXTRA_ERROR_CODE (0), EXTRA_USER_ID and EXTRA_OAUTH_CODE gives the OAuth response; a non-zero
 * code (with EXTRA_MESSAGE) is an error, and a result without extras a cancel (ERROR_CANCEL).
 */
public class ZaloSDK {
    public static final ZaloSDK Instance = new ZaloSDK();

    public static final String ACTION_LOGIN = "com.zing.zalo.zalosdk.oauth.LOGIN";
    public static final int REQUEST_CODE = 64725;
    public static final int ERROR_CANCEL = -1111;
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_OAUTH_CODE = "oauthCode";

    private OAuthCompleteListener listener;

    public void authenticate(Activity activity, OAuthCompleteListener listener) {
        this.listener = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    /**
     * Answers the pending login once; other request codes are not its results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        OAuthCompleteListener pending = listener;
        listener = null;
        int errorCode = data == null ? ERROR_CANCEL : data.getIntExtra(EXTRA_ERROR_CODE, ERROR_CANCEL);
        String oauthCode = data == null ? null : data.getStringExtra(EXTRA_OAUTH_CODE);
        if (resultCode == Activity.RESULT_OK && errorCode == 0 && oauthCode != null && !oauthCode.isEmpty()) {
            pending.onGetOAuthComplete(new OauthResponse(data.getStringExtra(EXTRA_USER_ID), oauthCode));
        } else {
            pending.onAuthenError(errorCode == 0 ? ERROR_CANCEL : errorCode,
                    data == null ? null : data.getStringExtra(EXTRA_MESSAGE));
        }
    }

    /**
     * Drops a pending login; its listener hears nothing more.
     */
    public void unauthenticate() {
        listener = null;
    }
}
