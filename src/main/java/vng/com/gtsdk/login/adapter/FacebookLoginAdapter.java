/*
 * Signs in with the Facebook SDK's LoginManager: create registers the callback on this adapter's
 * CallbackManager, then starts a login asking for public_profile and email. The SDK's answer comes
 * through onActivityResult, which the host must forward, and the callback then leads to auth,
 * cancelled or failed.
 */
package vng.com.gtsdk.login.adapter;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;

/**
 * Signs in through the Facebook SDK: the user id and the access token it gives.
 */
public class FacebookLoginAdapter extends ChannelLoginAdapter {
	/**
	 * Created once per adapter; onActivityResult must reach this same manager for the callback to
	 * fire.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();

	public FacebookLoginAdapter() {
		super("facebook", LoginInfo.LoginType.Facebook);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		// Registered before login starts, so the result has a callback to reach.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				auth(result.getAccessToken().getUserId(), result.getAccessToken().getToken());
			}

			@Override
			public void onCancel() {
				cancelled();
			}

			@Override
			public void onError(FacebookException error) {
				failed(error.getMessage());
			}
		});
		// Shown here; auth, cancelled and failed each hide it again.
		GTSDK.shared.showHub();
		LoginManager.getInstance().logInWithReadPermissions(Utils.getActivity(), Arrays.asList("public_profile", "email"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
