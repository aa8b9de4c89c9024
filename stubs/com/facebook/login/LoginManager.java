package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's sign-in, a service that is not served here. Signing in asks for
 * the sign-in screen; nothing answers by itself. The login ends when a test or host hands the
 * result back through the CallbackManager: RESULT_OK with the extras EXTRA_USER_ID and
 * EXTRA_TOKEN is a signed-in user, EXTRA_ERROR an error, and anything else a cancel.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("FacebookStandIn", "logInWithReadPermissions " + permissions);
        // The SDK opens its own login screen; here the intent goes out with an action that only a
        // test or host handles.
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * Answers the callback registered with this manager once; other request codes are not its
     * results.
     */
    public boolean answer(CallbackManager from, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || from != callbackManager || callback == null) {
            return false;
        }
        FacebookCallback<LoginResult> pending = callback;
        // The callback is dropped after one answer, so a later result is refused until
        // registerCallback runs again; the SDK keeps a registered callback.
        callback = null;
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            pending.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            pending.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
        } else {
            pending.onCancel();
        }
        return true;
    }
}
