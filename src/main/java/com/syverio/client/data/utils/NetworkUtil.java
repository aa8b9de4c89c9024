/*
 * Names the active network type for reporting.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** WIFI, MOBILE, OTHER, or NONE when not connected */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is still connecting, counts as NONE.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// Ethernet, VPN and any other type fall to OTHER.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
				: info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
	}
}
