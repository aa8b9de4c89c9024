package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Stand-in for the Facebook SDK's result relay: the host hands it the activity result of a
 * Facebook sign-in, and it answers the callback registered through LoginManager.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Every result is passed to LoginManager.answer; the SDK's CallbackManager
                    // dispatches by request code to each registered callback.
                    return LoginManager.getInstance().answer(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
