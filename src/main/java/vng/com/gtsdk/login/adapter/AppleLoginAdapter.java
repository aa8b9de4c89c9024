/*
 * Opens the Apple authorization page through webSignIn, with the app's package name as client_id;
 * ChannelLoginAdapter.onActivityResult turns the redirect into an auth call.
 */
package vng.com.gtsdk.login.adapter;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;

/**
 * Sign in with Apple has no SDK on Android: its web page, for the game's package.
 */
public class AppleLoginAdapter extends ChannelLoginAdapter {

	public AppleLoginAdapter() {
		super("apple", LoginInfo.LoginType.Apple);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		webSignIn("https://appleid.apple.com/auth/authorize?response_type=code&client_id=" + Utils.getActivity().getPackageName());
	}
}
