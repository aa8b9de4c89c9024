/*
 * Gives the channel version from the settings that XGInfo loads.
 */
package com.syverio.client.api.update;

import android.content.Context;

import com.syverio.client.api.utils.XGInfo;

public class HotUpdate {

    /**
     * 渠道版本: the channelVersion setting.
     */
    public static String getAESChannelVersion(Context context) {
        // optString gives "" when the setting is absent or init has not run yet.
        return XGInfo.getConfig().optString("channelVersion");
    }
}
