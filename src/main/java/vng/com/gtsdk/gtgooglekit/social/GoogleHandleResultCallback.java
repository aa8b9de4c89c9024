/*
 * Receives a Google sign-in outcome: the account details, a cancellation or an error message.
 */
package vng.com.gtsdk.gtgooglekit.social;

public interface GoogleHandleResultCallback {
    void onSuccess(GTGoogleSocial.GoogleUserInfo userInfo);
    void onCancel();
    void onFailed(String error);

}
