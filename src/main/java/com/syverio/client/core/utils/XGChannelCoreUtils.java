/*
 * Pulls the uid out of a channel login answer.
 */
package com.syverio.client.core.utils;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

public class XGChannelCoreUtils {

    /**
     * authInfo is the channel's login answer, a JSON object; its uid, or "" when it has none.
     */
    public static String getUidByAuthInfo(String authInfo) {
        try {
            // Malformed or null input throws and ends in ""; a JSON object without uid also gives
            // "" through optString.
            return new JSONObject(authInfo).optString("uid");
        } catch (Exception e) {
            XGLog.w("no uid in authInfo: " + e);
            return "";
        }
    }
}
