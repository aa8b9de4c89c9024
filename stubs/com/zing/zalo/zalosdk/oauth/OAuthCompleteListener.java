package com.zing.zalo.zalosdk.oauth;

/**
 * Stand-in for the Zalo SDK's login callback, which is not served here: ZaloSDK calls one of these
 * when a login ends.
 */
public abstract class OAuthCompleteListener {
    public abstract void onAuthenError(int errorCode, String message);

    public abstract void onGetOAuthComplete(OauthResponse oauthResponse);
}
