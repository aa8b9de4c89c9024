/*
 * Runs GTZaloSocial.login through the Answer base and authenticates with the user id it returns.
 */
package vng.com.gtsdk.login.adapter;

import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

/**
 * Signs in through the game's Zalo module: the Zalo user id and the OAuth code.
 */
public class ZaloLoginAdapter extends ChannelLoginAdapter {

	public ZaloLoginAdapter() {
		super("zalo", LoginInfo.LoginType.Zalo);
	}

	@Override
	public void create(LoginListener listener) {
		super.create(listener);
		GTSocialManager.getModule(GTZaloSocial.class).login(new Answer<SocialUserInfo>() {
			@Override
			public void onSuccess(SocialUserInfo result) {
				// The OAuth code is read from the shared static token, which login sets just
				// before calling onSuccess.
				auth(result.userID, GTZaloSocial.token.getToken());
			}
		});
	}
}
