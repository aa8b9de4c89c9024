/*
 * Runs the Google module through a silent login, four failing sign-in answers, a good answer and a
 * second silent login, all in one SDK activity. Every callback appends a tagged string to the
 * shared calls list, so the single assertEquals at the end checks each outcome and their order
 * together.
 */
package vng.com.gtsdk.gtgooglekit.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Arrays;

import org.junit.Test;

import vng.com.gtsdk.GTSocialManagerTest;
import vng.com.gtsdk.SdkTest;
import vng.com.gtsdk.core.MainActivity;

public class GTGoogleSocialTest extends SdkTest {
    /**
     * Tags its entries "silent" so they can be told apart from the "login" entries in calls. The
     * first entry, made before any sign-in, is the Status{statusCode=4} failure.
     */
    private final GoogleHandleResultCallback silent = new GoogleHandleResultCallback() {
        public void onSuccess(GTGoogleSocial.GoogleUserInfo userInfo) { calls.add("silent " + userInfo.email + " " + userInfo.oauthCode); }
        public void onCancel() { calls.add("silent cancel"); }
        public void onFailed(String error) { calls.add("silent " + error); }
    };

    /** Signs in through the SDK activity and answers the sign-in screen with these extras. */
    private void signIn(GTGoogleSocial google, MainActivity sdk, Intent answer) {
        google.login(GTSocialManagerTest.listener(calls, "login"));
        GTSocialManagerTest.answer(sdk, answer);
    }

    @Test
    public void signInOutcomes() throws Exception {
        init();
        // the module class is where the test starts: see GTSocialManagerTest.install
        GTGoogleSocial google = (GTGoogleSocial) GTSocialManagerTest.install(game, GTGoogleSocial.class)[0];
        // show starts the SDK activity from game with an empty action; startMainActivity then
        // brings it up for the answers below.
        MainActivity.show(game, () -> { });
        MainActivity sdk = startMainActivity();
        google.googleSilentLogin(silent);
        // Both cancel codes come back as "login cancel" and NETWORK_ERROR as the localized
        // connection-error string. Code 8, which gets no mapping of its own, comes back as the raw
        // "Status{statusCode=8}" text.
        for (int code : new int[] { GoogleSignInStatusCodes.SIGN_IN_CANCELLED, CommonStatusCodes.CANCELED,
                CommonStatusCodes.NETWORK_ERROR, 8 }) {
            signIn(google, sdk, new Intent().putExtra("statusCode", code));
        }
        // No name is given, so the listener's map shows fullName=null and oauthCode carries the
        // idToken t-2. The silent login after it returns the same email and t-2.
        signIn(google, sdk, new Intent().putExtra("id", "g-2").putExtra("email", "an@example.com").putExtra("idToken", "t-2"));
        google.googleSilentLogin(silent);
        assertFalse(GTGoogleSocial.isAccountEpried(sdk));
        assertEquals(Arrays.asList("silent Status{statusCode=4}", "login cancel", "login cancel",
                "login fail " + sdk.getString(vng.com.gtsdk.R.string.mess_error_connection), "login fail Status{statusCode=8}",
                "login {oauthCode=t-2, fullName=null, userID=g-2, email=an@example.com}", "silent an@example.com t-2"), calls);
    }
}
