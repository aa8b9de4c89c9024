/*
 * Lifecycle observer that stops analytics when the app moves to the background. When the app
 * returns, it re-sends a login-success log for the current user and then re-initialises analytics.
 * The activity passed in is held for those later calls.
 */
package vng.com.gtsdk.core.helper;

import encoded.strings.StringLookup;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.UserInfo;

public class GTLifecycleListener implements LifecycleObserver {
    public Activity activity;
    public GTLifecycleListener(Activity activity) {
        this.activity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.d(StringLookup.lookup(344), StringLookup.lookup(345));
        GTAnalytics.getInstance().stop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.d(StringLookup.lookup(346), StringLookup.lookup(347));
        UserInfo userInfo = GTSDK.currentUserInfo();
        // With no signed-in user no login log is sent, and only analytics is re-initialised.
        if (userInfo != null) {
            String userID = userInfo.userId;
            String loginType = UserInfo.stringType(userInfo.type);
            BaseLoginViewController.sendLogLoginSuccess(userInfo, userID, loginType, activity, true);
        }
        // Runs after the login log, whether or not a user exists.
        GTAnalytics.init(this.activity);
    }
}
