/*
 * Shows the Zing login form with this adapter as its listener; the form calls login with what the
 * user typed.
 */
package vng.com.gtsdk.login.adapter;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.gtzingkit.ViewController.ZingLoginViewController;

/**
 * Zing ID: the account and password typed on the Zing ID form; the account is kept for the next
 * time the form opens.
 */
public class ZingLoginAdapter extends ChannelLoginAdapter implements ZingLoginViewController.ZingLoginViewControllerListener {

	public ZingLoginAdapter() {
		super("zing", LoginInfo.LoginType.ZingID);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		GTSDK.shared.presentController(new ZingLoginViewController(this));
		// The hub is hidden while the form waits for input, and auth shows it again.
		GTSDK.shared.hideHud();
	}

	@Override
	public void login(String account, String password) {
		Utils.saveString(account, "ZingUserName");
		// Only the MD5 hash of the password is sent, as the token.
		auth(account, Utils.md5(password));
	}
}
