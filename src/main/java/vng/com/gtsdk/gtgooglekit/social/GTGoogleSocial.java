/*
 * Implements Google sign-in as a social login module, built around a GoogleApiClient and sign-in
 * options created from the googleClientId in the config JSON. login keeps the caller's listener,
 * shows the progress hub and starts the Google sign-in activity. onActivityResult turns the
 * returned intent into a GoogleSignInResult and passes it to handleSignInResult, which sorts it
 * into success, cancel or failure. On success, the account fields reach the listener as a string
 * map. onStart and onStop connect and disconnect the client, and googleSilentLogin sends a silent
 * sign-in result through the same handler.
 */
package vng.com.gtsdk.gtgooglekit.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTGoogleSocial extends SocialModule {
    private GoogleApiClient apiClient;
    GoogleSignInOptions gso;
    /**
     * Request code passed to startActivityForResult in login.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Preference key for the stored Google access token.
     */
    private static final String GoogleAuthCode = "GTGoogleAuthCode";
    private static final String GoogleAccessToken = "GTGoogleAssessToken";

    private String clientID;
    /**
     * Set by login and used later by the callbacks in onActivityResult, so it always holds the
     * most recent caller.
     */
    private SocialListener listener;

    public GTGoogleSocial(Activity activity, JSONObject info) {
        Utils.printLog("GG======== " + activity.toString());
        Utils.printLog("GG======== " + Utils.getActivity().toString());
        // A missing googleClientId raises JSONException, which is handed to Utils.throwException;
        // if that call returns, gso and apiClient are never assigned.
        try {
            //Bắt buộc tham số config kèm theo
            this.clientID = info.getString("googleClientId");
            //Sử dụng Google sự kiện, như hiển thị hộp thoại đăng nhập
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(this.clientID)
                    .requestServerAuthCode(this.clientID)
                    .requestEmail()
                    .build();
            // The client is built on the activity returned by Utils.getActivity(), not on the
            // activity parameter; the parameter is only logged above.
            apiClient = new GoogleApiClient.Builder(Utils.getActivity()).
                    addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                    build();

        } catch (JSONException e) {
            Utils.throwException(e);
        }

    }

    @Override
    public void logout() {
        // Clears the stored token key first, then signs out through a fresh sign-in client that
        // reuses the same options.
        Utils.removeString(GoogleAccessToken);
        GoogleSignIn.getClient(Utils.getActivity(), gso).signOut();
    }

    @Override
    public void login(SocialListener listener) {
        // The hub is shown here, but nothing in this class hides it.
        GTSDK.shared.showHub();
        this.listener = listener;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        Utils.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Get the result from google back to sdk
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A null result skips the handler, so no listener method is called at all.
        if (result != null)
            handleSignInResult(result, new GoogleHandleResultCallback() {
                @Override
                public void onSuccess(GoogleUserInfo userInfo) {
                    HashMap<String, String> account = new HashMap<>();
                    account.put("email", userInfo.email);
                    account.put("userID", userInfo.userID);
                    account.put("fullName", userInfo.fullName);
                    // The oauthCode entry carries the ID token copied in handleSignInResult, not a
                    // server auth code.
                    account.put("oauthCode", userInfo.oauthCode);
                    listener.onSuccess(account);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(String error) {
                    listener.onFail(error);
                }

            });
    }

    @Override
    public void onStart() {
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
    }

    public class GoogleUserInfo {
        public String email;
        public String userID;
        public String fullName;
        public String oauthCode;
    }

    public GoogleUserInfo gInfo;

    /**
     * Checks success first, then the two cancel codes, then the network-error code; any other
     * status becomes a failure whose message is the status's toString text.
     */
    private void handleSignInResult(GoogleSignInResult result, GoogleHandleResultCallback callback) {

        // On success the account details are also kept in gInfo, where later code can read them
        // after the callback.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            GoogleUserInfo info = new GoogleUserInfo();
            info.fullName = acct.getDisplayName();
            info.email = acct.getEmail();
            info.userID = acct.getId();
            info.oauthCode = acct.getIdToken();
            gInfo = info;
            callback.onSuccess(gInfo);

        } else if (result.getStatus().getStatusCode() == CommonStatusCodes.CANCELED
                || result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            callback.onCancel();
        } else if (result.getStatus().getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
            //No internet connection
            callback.onFailed(Utils.getString(R.string.mess_error_connection));
        } else {
            callback.onFailed(result.getStatus().toString());
        }

    }

    /**
     * Relies on apiClient, which onStart connects; the result goes through the same
     * handleSignInResult as an interactive login.
     */
    public void googleSilentLogin(final GoogleHandleResultCallback callback) {

        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
        opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(GoogleSignInResult result) {
                handleSignInResult(result, callback);
            }
        });

    }

    /**
     * Checks the last signed-in account on the given activity and reports false when there is
     * none, so "no account" and "not expired" look the same to callers.
     */
    public static boolean isAccountEpried(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            return account.isExpired();
        } else {
            return false;
        }

    }
}
