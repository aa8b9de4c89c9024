/*
 * Adapts the Zalo SDK OAuth callbacks onto a ZaloLoginListener. A completed response is forwarded
 * unchanged. Error codes -1114 and -1111 both become onCancel, and every other code becomes
 * onFailed.
 */
package vng.com.gtsdk.listener;

import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;

public class OAuthCompleteListenerListener extends OAuthCompleteListener{
	
	private ZaloLoginListener mZaloLoginListener;
	
	public OAuthCompleteListenerListener(ZaloLoginListener listener) {
		this.mZaloLoginListener = listener;
	}

	@Override
	public void onAuthenError(int errorCode, String message) {
		switch (errorCode) {
			case -1114:
			case -1111:
				mZaloLoginListener.onCancel();
				break;
			default:
				// A null or empty message is replaced by a fixed placeholder, so onFailed never
				// receives null or empty text.
				message = (null == message || message.length() == 0) ? "// TODO: ZALO message error" : message;
				mZaloLoginListener.onFailed(message);
				break;
				
		}
	}

	@Override
	public void onGetOAuthComplete(OauthResponse oauthResponse) {
		mZaloLoginListener.onComplete(oauthResponse);
	}

}
