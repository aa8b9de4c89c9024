/*
 * Gives the data SDK named settings and groups of settings, all read at call time from XGInfo's
 * settings object, so a change made through getConfig takes effect at the next call.
 */
package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The data SDK's settings, read from the channel's settings (XGInfo).
 */
public class XGDataConfig {

	public static String getAuthToken() {
		return getValue("xgAuthToken");
	}

	public static String getXGAppId() {
		return getValue("xgAppId");
	}

	public static String getXGDataUrl() {
		return getValue("xgDataUrl");
	}

	public static String getChannelId() {
		return getValue("channelId");
	}

	public static String getXGBuildNumber() {
		return getValue("xgBuildNumber");
	}

	public static String getXGVersion() {
		return getValue("xgVersion");
	}

	public static String getXgAdChannelId() {
		return getValue("xgAdChannelId");
	}

	/** null when the setting is absent */
	public static String getValue(String key) {
		// Unlike getConfig().optString(key), which gives "", this gives null for a missing key, so
		// callers can tell an absent setting from an empty one.
		return XGInfo.getConfig().optString(key, null);
	}

	public static Map<String, String> getXgConfigs() {
		return getMap("xgConfigs");
	}

	public static Map<String, String> getPersistenceConfigs() {
		return getMap("persistenceConfigs");
	}

	public static Map<String, String> getCustomCommonAttributes() {
		return getMap("customCommonAttributes");
	}

	/**
	 * A group is a JSON object of settings whose values are all turned into strings, e.g. {"a":1}
	 * becomes a mapped to "1"; a missing entry, or one that is not an object, gives null rather
	 * than an empty map.
	 */
	private static Map<String, String> getMap(String key) {
		JSONObject object = XGInfo.getConfig().optJSONObject(key);
		if (object == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String name = keys.next();
			map.put(name, object.optString(name));
		}
		return map;
	}
}
