/*
 * Signs in at once with the device id as the social id and an empty token; no sign-in screen is
 * shown.
 */
package vng.com.gtsdk.login.adapter;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;

/**
 * Plays without an account: the user server keeps one guest user per device.
 */
public class GuestLoginAdapter extends ChannelLoginAdapter {

	public GuestLoginAdapter() {
		super("guest", LoginInfo.LoginType.Guest);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		auth(Utils.getDeviceID(), "");
	}
}
