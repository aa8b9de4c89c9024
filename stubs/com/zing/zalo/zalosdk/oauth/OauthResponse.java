package com.zing.zalo.zalosdk.oauth;

/**
 * Stand-in for the Zalo SDK's login result, which is not served here: the user id and the OAuth
 * code that the sign-in handed back.
 */
public class OauthResponse {
    private final String userId;
    private final String oauthCode;

    public OauthResponse(String userId, String oauthCode) {
        this.userId = userId;
        this.oauthCode = oauthCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getOauthCode() {
        return oauthCode;
    }
}
