/*
 * Decides for each message whether to skip sending it, using a set of excluded message types
 * fetched from the data server and cached in the instance.
 */
package com.syverio.client.data.utils;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drops the message types that the data server asks not to be sent. The list {"excludes":[msgType...]}
 * is asked of url (POST ?appId=) at the first check, on the sender's thread, and again after a
 * failure; until it comes, nothing is excluded.
 */
public class MessageFilter {
	private static final int HTTP_TIMEOUT = 10 * 1000;

	private final String url;

	private final String appId;

	/**
	 * Stays null until a fetch fully succeeds, which is how the next check knows it has to fetch.
	 */
	private Set<String> excludes = null;

	public MessageFilter(Context context, String url, String appId) {
		this.url = url;
		this.appId = appId;
	}

	public boolean exclude(JSONObject msg) throws IOException, JSONException {
		if (excludes == null) {
			// An empty body is sent, with the app id carried in the query string; a reply without
			// an excludes array throws JSONException before the field is set.
			JSONArray types = new JSONObject(HttpUtil.httpPost(new byte[0], url + "?appId=" + appId, HTTP_TIMEOUT))
					.getJSONArray("excludes");
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < types.length(); i++) {
				set.add(types.getString(i));
			}
			excludes = set;
		}
		// A message without msgType is checked as "".
		return excludes.contains(msg.optString("msgType"));
	}
}
