/*
 * Base of the channel adapters: a subclass starts its channel's sign-in in create and ends it by
 * calling auth, failed or cancelled. send posts a signed request to the user server path with the
 * channel name appended, keeps the loading hub up until the answer comes, fills and saves the
 * UserInfo and hands it to the listener field inherited from LoginAdapter. Web channels use
 * webSignIn and the onActivityResult here, while SDK channels override onActivityResult.
 */
package vng.com.gtsdk.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;

/**
 * What the channel adapters share. The channel's sign-in gives an id and a token, which open a game
 * session on the user server (auth); a stored user of the channel refreshes its session by its
 * token, or by its session when it holds none (updateSession). The user is saved and handed to the
 * listener; a refusal goes to onFail, and a cancelled sign-in leaves the login form as it was.
 */
public abstract class ChannelLoginAdapter extends LoginAdapter {
	/**
	 * Request code that marks the web sign-in result in onActivityResult.
	 */
	private static final int WEB_SIGN_IN = 9931;
	/**
	 * Appended to each request path, so every channel has its own endpoint.
	 */
	private final String channel;
	/**
	 * A LoginInfo.LoginType value written into the saved user.
	 */
	private final int type;

	ChannelLoginAdapter(String channel, int type) {
		this.channel = channel;
		this.type = type;
	}

	@Override
	public void updateSession(UserInfo info, LoginListener listener) {
		super.updateSession(info, listener);
		// The stored info object is filled in place and saved again, rather than a new UserInfo.
		send("/api/login/createGameSession/", "userID", info.userId, info.token == null ? info.sessionId : info.token, info);
	}

	protected void auth(String socialID, String token) {
		// A fresh UserInfo, since a new sign-in has no stored user to update.
		send("/api/login/auth/", "socialID", socialID, token, new UserInfo());
	}

	private void send(String path, String idName, String id, String token, final UserInfo userInfo) {
		// Every path of the answer hides it again: success directly, and refusals and errors
		// through failed.
		GTSDK.shared.showHub();
		String gameID = GTSDK.shared.gameInfo.gameID;
		String timestamp = Utils.getTimeStamp();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(idName, id);
		params.put("token", token);
		params.put("gameID", gameID);
		params.put("deviceID", Utils.getDeviceID());
		params.put("timestamp", timestamp);
		params.put("lang", Utils.getUserLanguage());
		// The signed values are the same ones sent as parameters, in this fixed order.
		params.put("sig", AI.sign(new String[]{gameID, id, token, timestamp}));
		params.put("ver", AI.prt("1.2.3"));

		Request.post(Utils.getUserURL() + path + channel, params, new RequestListener() {
			@Override
			public void success(JSONObject object) {
				GTSDK.shared.hideHud();
				JSONObject data = object.optJSONObject("data");
				// A returnCode other than 1, or a missing data object, counts as a refusal and
				// carries the server's message.
				if (object.optInt("returnCode") != 1 || data == null) {
					failed(object.optString("message"));
					return;
				}
				// The opt getters give empty strings or false for missing keys, so a sparse answer
				// still saves.
				userInfo.userId = data.optString("userID");
				userInfo.sessionId = data.optString("sessionID");
				userInfo.token = data.optString("token");
				// oauthen mirrors the token.
				userInfo.oauthen = userInfo.token;
				userInfo.displayName = data.optString("accountName");
				userInfo.socialId = data.optString("socialID");
				userInfo.email = data.optString("email");
				userInfo.map = data.optBoolean("map");
				userInfo.type = type;
				// Stamped with the local clock at the moment the session arrived.
				userInfo.lastupdateSession = System.currentTimeMillis();
				userInfo.store = Utils.getStore();
				// extInfo may be absent, and optJSONObject then passes null.
				ExtManager.shared.setInfo(data.optJSONObject("extInfo"));
				// Saved before the listener runs, so the user is already stored when the caller
				// hears of it.
				userInfo.save();
				listener.onSuccess(userInfo);
			}

			@Override
			public void fail(Error error) {
				failed(error.getMessage());
			}
		});
	}

	protected void failed(String message) {
		GTSDK.shared.hideHud();
		// The message is wrapped in a new Error for the listener.
		listener.onFail(new Error(message));
	}

	protected void cancelled() {
		// The listener gets no call at all.
		GTSDK.shared.hideHud();
	}

	/**
	 * Opens the channel's sign-in page. Its answer comes back as the address it redirects to, whose
	 * query holds the channel's user id and authorization code ("user", "code"), or an "error".
	 */
	protected void webSignIn(String url) {
		GTSDK.shared.showHub();
		// Started as an ACTION_VIEW intent for a result; the hub stays up until onActivityResult.
		Utils.getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), WEB_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored here.
		if (requestCode == WEB_SIGN_IN) {
			Uri answer = data == null ? null : data.getData();
			// Any result other than RESULT_OK, or no data URI, counts as a cancel, not a failure.
			if (resultCode != Activity.RESULT_OK || answer == null) {
				cancelled();
			} else if (answer.getQueryParameter("error") != null) {
				// The value of the error parameter becomes the failure message.
				failed(answer.getQueryParameter("error"));
			} else {
				// A missing user or code reaches auth as null.
				auth(answer.getQueryParameter("user"), answer.getQueryParameter("code"));
			}
		}
	}

	/**
	 * A social module's answer: a failure ends in onFail, a cancel leaves the form as it was.
	 */
	abstract class Answer<T> implements SocialListener<T> {
		@Override
		public void onFail(String message) {
			failed(message);
		}

		@Override
		public void onCancel() {
			cancelled();
		}
	}
}
