/*
 * Connects the SDK's social-module interface to the Zalo SDK singleton. login runs ZaloSDK
 * authentication on the current activity and keeps the OAuth code in the shared static token, and
 * logout clears it. The Zalo result arrives through onActivityResult, which hands it to ZaloSDK so
 * the login listener fires. The two static helpers set the current activity, show MainActivity
 * and, once it is ready, present a Zalo view controller that reports to the caller's listener.
 */
package vng.com.gtsdk.gtzalokit.social;

import android.app.Activity;
import android.content.Intent;

import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.ViewController.ZaloInviteFriendViewController;
import vng.com.gtsdk.ViewController.ZaloSendMessageViewController;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.listener.OAuthCompleteListenerListener;
import vng.com.gtsdk.listener.ZaloLoginListener;

/**
 * Social module backed by the Zalo SDK. The OAuth code of the last login is the token that
 * ZaloHelper sends to the Zalo Graph API.
 */
public class GTZaloSocial extends SocialModule {

    /**
     * Empty until a login succeeds, and again after logout.
     */
    public static class Token {
        /**
         * Written only by this class's login and logout; readers go through getToken.
         */
        private String oauthCode = "";

        public String getToken() {
            return oauthCode;
        }
    }

    /**
     * One instance shared by every GTZaloSocial and by ZaloLoginAdapter, which reads it right
     * after login succeeds.
     */
    public static final Token token = new Token();

    /**
     * GTSocialManager builds every module with these arguments; Zalo needs neither, since login
     * signs in on Utils.getActivity().
     */
    public GTZaloSocial(Activity activity, JSONObject info) {
    }

    /**
     * The result comes back through onActivityResult, which the host has to forward. On success
     * the listener gets the Zalo user id as a SocialUserInfo; codes -1111 and -1114 are a cancel.
     */
    @Override
    public void login(final SocialListener listener) {
        // Uses Utils.getActivity(), so the current activity must be set before login is called.
        ZaloSDK.Instance.authenticate(Utils.getActivity(), new OAuthCompleteListenerListener(new ZaloLoginListener() {
            @Override
            public void onComplete(OauthResponse oauthResponse) {
                // Stored before the listener runs, because ZaloLoginAdapter reads token inside its
                // onSuccess.
                token.oauthCode = oauthResponse.getOauthCode();
                SocialUserInfo userInfo = new SocialUserInfo();
                // Only userID is filled; the other SocialUserInfo fields keep their defaults.
                userInfo.userID = oauthResponse.getUserId();
                listener.onSuccess(userInfo);
            }

            @Override
            public void onFailed(String message) {
                // A failed or cancelled login leaves token as it was.
                listener.onFail(message);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }));
    }

    @Override
    public void logout() {
        // Cleared here so that getToken no longer returns the signed-out user's code.
        token.oauthCode = "";
        ZaloSDK.Instance.unauthenticate();
    }

    /**
     * Opens the SDK activity on the invite screen (friends who don't play the app). The listener
     * gets the ids that the requests reached. Profile and feed are ZaloHelper's own calls.
     */
    public static void inviteFriends(Activity activity, final SocialListener<String[]> listener) {
        // Set first, so code that reads Utils.getActivity() sees the caller's activity.
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                // Presented only from onReady, after MainActivity has come up.
                GTSDK.shared.presentController(new ZaloInviteFriendViewController(listener));
            }
        });
    }

    /**
     * Opens the SDK activity on the send-message screen with a preview of link. The listener gets
     * the friends that the message reached.
     */
    public static void sendMessage(Activity activity, final String link, final SocialListener<String[]> listener) {
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                // link is passed on as given, with no check made here.
                GTSDK.shared.presentController(new ZaloSendMessageViewController(link, listener));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No requestCode filter here; every result is passed to ZaloSDK.
        ZaloSDK.Instance.onActivityResult(requestCode, resultCode, data);
    }
}
