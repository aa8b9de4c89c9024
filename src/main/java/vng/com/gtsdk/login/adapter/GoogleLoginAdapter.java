/*
 * Hands sign-in to the GTGoogleSocial module; the Answer base deals with failure and cancel, and
 * success reads the account's id and code from gInfo.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;

/**
 * Signs in through the game's Google module; the account it keeps gives the id and the id token.
 */
public class GoogleLoginAdapter extends ChannelLoginAdapter {

	public GoogleLoginAdapter() {
		super("google", LoginInfo.LoginType.Google);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		final GTGoogleSocial google = (GTGoogleSocial) GTSocialManager.getModule(GTGoogleSocial.class);
		google.login(new Answer<HashMap>() {
			@Override
			public void onSuccess(HashMap result) {
				// The HashMap result is not used; the values come from the module's gInfo.
				auth(google.gInfo.userID, google.gInfo.oauthCode);
			}
		});
	}
}
