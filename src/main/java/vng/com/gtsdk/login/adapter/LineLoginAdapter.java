/*
 * Opens the LINE authorization page with the game's lineAppID as client_id; the redirect handling
 * in ChannelLoginAdapter finishes the login.
 */
package vng.com.gtsdk.login.adapter;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;

/**
 * LINE has no SDK here: the LINE Login web page of the game's LINE channel (lineAppID).
 */
public class LineLoginAdapter extends ChannelLoginAdapter {

	public LineLoginAdapter() {
		super("line", LoginInfo.LoginType.Line);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		webSignIn("https://access.line.me/oauth2/v2.1/authorize?response_type=code&scope=profile&client_id=" + GTSDK.shared.gameInfo.lineAppID);
	}
}
