/*
 * Wraps calls to the Zalo graph API for profile, friends, feed sharing, messaging and app invites.
 * Each method reads the access token from GTZaloSocial.token at call time, builds a parameter map
 * and sends one or more GET or POST requests. JSON replies are mapped into SocialUserInfo objects,
 * IDs or strings, and every outcome goes to the given SocialListener. There is no shared state
 * apart from that token and the fixed graph root.
 */
package vng.com.gtsdk.helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

public class ZaloHelper {
	static String ZALO_GRAPH_ROOT = "https://graph.zalo.me/v2.0";
	
	public static void requestProfile(final SocialListener<SocialUserInfo> listener) {
		String accessToken = GTZaloSocial.token.getToken();
		String url = ZALO_GRAPH_ROOT + "/me";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("fields", "id,birthday,picture,name");
		Request.get(url, params, new RequestListener() {
			@Override
			public void success(JSONObject json) {
				try {
					SocialUserInfo socialInfo = new SocialUserInfo();
					socialInfo.userID = json.getString("id");
					socialInfo.name = json.getString("name");
					// optString gives an empty string when email or birthday is missing. id, name
					// and picture.data.url are required, and any missing one sends the exception
					// message to onFail.
					socialInfo.email = json.optString("email");
					socialInfo.birthday = json.optString("birthday");
					socialInfo.avatarImageURL = json.getJSONObject("picture").getJSONObject("data").getString("url");
					
					listener.onSuccess(socialInfo);
				} catch (Exception ex) {
					listener.onFail(ex.getMessage());
				}
			}
			
			@Override
			public void fail(Error error) {
				listener.onFail(error.getMessage());
			}
		});
	}
	
	public static void requestFriends(SocialModule.SocialFriendType type, int offset, int count, final SocialListener<SocialUserInfo[]> listener) {
		String accessToken = GTZaloSocial.token.getToken();
		String url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(count));
        params.put("fields", "id,name,picture,gender");
		
		// Only APP_NON_USERS uses the invitable friends path; every other friend type asks for
		// existing friends.
		if (type.equals(SocialModule.SocialFriendType.APP_NON_USERS)) {
			url = ZALO_GRAPH_ROOT + "/me/invitable_friends";
		}
		else {
			url = ZALO_GRAPH_ROOT + "/me/friends";
		}
		
		Request.get(url, params, new RequestListener() {
			@Override
			public void success(JSONObject data) {
				try {
					JSONArray jsonArray = data.getJSONArray("data");
					// This local count shadows the requested count and holds the number of items
					// actually returned.
					int count = jsonArray.length();
					SocialUserInfo[] result = new SocialUserInfo[count];
					for (int i = 0; i < count; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						SocialUserInfo socialInfo = new SocialUserInfo();
						socialInfo.userID = item.getString("id");
						socialInfo.name = item.getString("name");
						socialInfo.email = item.optString("email");
						socialInfo.birthday = item.optString("birthday");
						// One item without picture.data.url throws a JSONException, so the whole
						// page fails and no partial array is delivered.
						socialInfo.avatarImageURL = item.getJSONObject("picture").getJSONObject("data").getString("url");
						result[i] = socialInfo;
					}
					listener.onSuccess(result);
				} catch (JSONException e) {
					listener.onFail(e.getMessage());
				}
			}

			@Override
			public void fail(Error error) {
				listener.onFail(error.getMessage());
			}
		});

	}
	
	public static void requestShareFeed(String link, String message, final SocialListener<String> listener) {
		String url = ZALO_GRAPH_ROOT + "/me/feed";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", GTZaloSocial.token.getToken());
		params.put("message", message);
		params.put("link", link);

		Request.post(url, params, new RequestListener() {
			@Override
			public void success(JSONObject data) {
				try {
					String postID = data.getString("id");
					listener.onSuccess(postID);
				} catch (Exception e) {
					// When the reply has no "id", the raw reply JSON is passed as the failure
					// text.
					listener.onFail(data.toString());
				}
			}

			@Override
			public void fail(Error error) {
				listener.onFail(error.getMessage());
			}
		});
	}
	
	public static void requestSendMessage(String[] friends, String link, String message, final SocialListener<String[]> listener) {
		String url = ZALO_GRAPH_ROOT + "/me/message";
		String accessToken = GTZaloSocial.token.getToken();
		
		final int max = friends.length;
		// A one-element array lets the anonymous callbacks increment a shared counter, which a
		// captured local int would not allow.
		final int[] count = {0};
		final ArrayList<String> results = new ArrayList<String>();
		// With no friends the loop below never runs, so this is the only callback for an empty
		// input.
		if (max == 0) {
			listener.onSuccess(new String[]{});
		}
		
		for (final String fr: friends) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("message", message);
			params.put("to", fr);
			params.put("link", link);
			
			Request.post(url, params, new RequestListener() {
				@Override
				public void success(JSONObject data) {
					// Only recipients whose request succeeded are collected.
					results.add(fr);
					count[0]++;
					if (count[0] == max) {
						listener.onSuccess(results.toArray(new String[0]));
					}
				}

				@Override
				public void fail(Error error) {
					// Failures still count toward max but add no ID, so the listener always gets
					// onSuccess once every reply is in. For example, with three friends and one
					// failure it receives two IDs.
					count[0]++;
					if (count[0] == max) {
						listener.onSuccess(results.toArray(new String[0]));
					}
				}
			});
		}
	}
	
	public static void requestInviteFriend(String[] friends, String message, final SocialListener<String[]> listener) {
		String url = ZALO_GRAPH_ROOT + "/apprequests";
		String accessToken = GTZaloSocial.token.getToken();
		
		String friendIDs = "";
		for (String fr: friends) {
			// Each ID is prefixed with a comma, so ["a","b"] builds ",a,b".
			friendIDs = friendIDs + "," + fr;
		}
		
		if (friendIDs.length() != 0) {
			// Dropping the first character removes the leading comma, giving "a,b" as the single
			// "to" value.
			friendIDs = friendIDs.substring(1);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("message", message);
			params.put("to", friendIDs);
			
			Request.post(url, params, new RequestListener() {
				@Override
				public void success(JSONObject data) {
					try {
						// A reply without a "to" array is logged and reported as failure, carrying
						// the raw reply JSON.
						if (data.has("to")) {
							JSONArray arr = data.getJSONArray("to");
							int count = arr.length();
							String[] results = new String[count];
							for (int i = 0; i < count; i++) {
								results[i] = arr.getString(i);
							}
							listener.onSuccess(results);
						} else {
							Utils.printLog("requestInviteFriend: " + data.toString());
							listener.onFail(data.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onFail(e.getMessage());
					}
				}

				@Override
				public void fail(Error error) {
					listener.onFail(error.getMessage());
				}
			});
		}
		else {
			// An empty friend list sends no request and reports success with no IDs.
			listener.onSuccess(new String[]{});
		}
	}
}
