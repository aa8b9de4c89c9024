/*
 * Receives a Zalo login outcome: OAuth response, failure message, or cancel.
 */
package vng.com.gtsdk.listener;

import com.zing.zalo.zalosdk.oauth.OauthResponse;

public interface ZaloLoginListener {
	void onComplete(OauthResponse oauthResponse);
	void onFailed(final String message);
	void onCancel();
}
