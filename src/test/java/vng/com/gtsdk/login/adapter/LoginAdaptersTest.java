/*
 * Exercises each login adapter against the test server through the SDK login form: guest, email
 * with register and forgot, Zing ID, Google and Zalo through their modules, then Facebook, Line
 * and Apple through the form. Every test first opens the form with showLogin and awaitForm.
 * Adapters report to listener, or to the form, which reports on to it, and the results append to
 * calls in order while user is read after each login. Sign-in screens never run: answer drops the
 * started activity and calls onActivityResult on the SDK activity directly.
 */
package vng.com.gtsdk.login.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.LoginTest;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

/**
 * The login form loads each adapter by a hidden class name (s579 + its name): the tests start at
 * the adapter that the name stands for, and hand it the listener, or set it on the form, as
 * BaseLoginViewController.login(LoginInfo) does.
 */
public class LoginAdaptersTest extends LoginTest {
    private Map<String, String> sent(String path) {
        // Params of the latest request to path. With no request yet the list is empty and get(-1)
        // throws IndexOutOfBoundsException.
        return server.received(path).get(server.received(path).size() - 1).params();
    }

    /** An answer to the sign-in screen the adapter started, as Android hands it to the SDK activity. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // Pops the pending start, so the next peek sees the start made by the next adapter, not
        // this one.
        shadowOf(sdk.get()).getNextStartedActivityForResult();
        sdk.get().onActivityResult(requestCode, resultCode, data);
    }

    private void onForm(LoginAdapter adapter) {
        // Results then reach the form through its private loginAdapter field before listener hears
        // them.
        ReflectionHelpers.setField(form, "loginAdapter", adapter);
        adapter.create(listener);
    }

    @Test
    public void guestLoginSavesTheUserAndItsSessionRefreshes() throws Exception {
        showLogin();
        awaitForm();
        // The guest login needs no input: it is sent with the device id and answered by the
        // server.
        new GuestLoginAdapter().create(listener);
        awaitCalls(1);
        assertEquals("success " + user.userId, calls.get(0));
        // Type 5 is the guest. The same type is kept through logout at the end of
        // googleAndZaloThroughTheirModulesThenLogout.
        assertEquals(5, user.type);
        assertEquals(Utils.getDeviceID(), sent("/api/login/auth/guest").get("socialID"));
        // The saved user is stored under its type's key, so the saved string holds the user id.
        assertTrue(Utils.loadString(UserInfo.keyWithType(5)).contains(user.userId));

        String session = user.sessionId;
        // Refreshing reports the same success string as the login and replaces the session id.
        new GuestLoginAdapter().updateSession(user, listener);
        awaitCalls(2);
        assertEquals(calls.get(0), calls.get(1));
        assertNotEquals(session, user.sessionId);

        // a token that the server did not issue: the form shows the refusal, then tells the game
        user.token = "stale";
        // With the form as listener, the refusal is first shown in a dialog. Only pressing OK
        // passes the failure on to the game and finishes the SDK activity.
        new GuestLoginAdapter().updateSession(user, form);
        await(() -> dialogSays("session has expired"));
        clickInDialog("OK");
        assertEquals("fail Your session has expired. Please log in again.", calls.get(2));
        assertTrue(sdk.get().isFinishing());
    }

    @Test
    public void emailLoginRegisterAndForgot() throws Exception {
        showLogin();
        awaitForm();
        new EmailLoginAdapter().create(listener);
        View login = top();
        // "player" fails the email check and "abc" fails the six-character minimum. Both are
        // rejected on the device, so no /api/login request is made.
        type(login, R.id.txtEmail, "player");
        click(login, R.id.btnLogin);
        assertTrue(latestDialogText().contains("valid email"));
        type(login, R.id.txtEmail, "player@mail.example");
        type(login, R.id.txtPassword, "abc");
        click(login, R.id.btnLogin);
        assertTrue(latestDialogText().contains("at least 6"));
        assertTrue(server.received("/api/login").isEmpty());

        // Register opens over the login view; login still refers to the view underneath, which
        // Back returns to.
        click(login, R.id.btnRegister);
        View register = top();
        type(register, R.id.txtEmail, "player@mail.example");
        type(register, R.id.txtPassword, "secret1");
        type(register, R.id.txtRePassword, "secret2");
        click(register, R.id.btnRegister);
        // Mismatched passwords are refused before any request. Once they match, registering signs
        // the user in as type 8.
        assertTrue(latestDialogText().contains("do not match"));
        type(register, R.id.txtRePassword, "secret1");
        click(register, R.id.btnRegister);
        awaitCalls(1);
        assertEquals(8, user.type);
        click(register, R.id.btnBack);

        // A wrong password reaches the server and comes back as a dialog, not as a listener call.
        type(login, R.id.txtPassword, "secret9");
        click(login, R.id.btnLogin);
        await(() -> dialogSays("Wrong email or password."));
        type(login, R.id.txtPassword, "secret1");
        click(login, R.id.btnLogin);
        awaitCalls(2);
        // Logging in to the account just registered gives the same success string as the
        // registration.
        assertEquals(calls.get(0), calls.get(1));

        click(login, R.id.lblForgot);
        View forgot = top();
        type(forgot, R.id.txtEmail, "other@mail.example");
        click(forgot, R.id.btnAgree);
        // Forgot answers in a dialog both for an unknown address and for a known one, naming the
        // address it used.
        await(() -> dialogSays("No account uses other@mail.example."));
        type(forgot, R.id.txtEmail, "player@mail.example");
        click(forgot, R.id.btnAgree);
        await(() -> dialogSays("We sent an email to player@mail.example"));
    }

    @Test
    public void zingIdForm() throws Exception {
        showLogin();
        awaitForm();
        new ZingLoginAdapter().create(listener);
        View zing = top();
        // Empty fields are refused in a dialog before any request.
        click(zing, R.id.btnLogin);
        assertTrue(latestDialogText().contains("Please enter your account and password."));
        type(zing, R.id.txtAccount, "zingdemo");
        type(zing, R.id.txtPassword, "wrong");
        click(zing, R.id.btnLogin);
        // Unlike the email form, a wrong Zing password is reported to the listener as a failure.
        awaitCalls(1);
        assertEquals("fail Wrong Zing ID or password.", calls.get(0));
        type(zing, R.id.txtPassword, "zingpass1");
        click(zing, R.id.btnLogin);
        awaitCalls(2);
        assertEquals(4, user.type);
        assertEquals("zingdemo", user.displayName);
        // A new adapter fills in the last account that signed in, here "zingdemo".
        new ZingLoginAdapter().create(listener);
        assertEquals("zingdemo", ((android.widget.TextView) top().findViewById(R.id.txtAccount)).getText().toString());
    }

    @Test
    public void googleAndZaloThroughTheirModulesThenLogout() throws Exception {
        showLogin();
        awaitForm();
        // the modules' class names are hidden strings (s935 to s937): the test puts the modules that
        // the names stand for into the game's module list
        GTGoogleSocial google = new GTGoogleSocial(sdk.get(), new JSONObject("{\"googleClientId\":\"demo\"}"));
        SocialModule zalo = new GTZaloSocial(sdk.get(), null);
        // Replacing the manager's module array makes the Google and Zalo adapters find these
        // modules.
        ReflectionHelpers.setField(GTSocialManager.shared, "modules", new SocialModule[]{google, zalo});

        new GoogleLoginAdapter().create(listener);
        // The adapter starts Google's sign-in intent for a result; answer then replies to it.
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadowOf(sdk.get()).peekNextStartedActivityForResult().intent.getAction());
        // This status comes back to the listener as the connection-error failure.
        answer(0, Activity.RESULT_OK, new Intent().putExtra("statusCode", 7));
        awaitCalls(1);
        assertEquals("fail Connection error. Please try again.", calls.get(0));
        new GoogleLoginAdapter().create(listener);
        // The idToken is sent to the server as "token", and the user becomes type 3.
        answer(0, Activity.RESULT_OK, new Intent().putExtra("id", "g-7").putExtra("idToken", "g-token"));
        awaitCalls(2);
        assertEquals(3, user.type);
        assertEquals("g-token", sent("/api/login/auth/google").get("token"));

        new ZaloLoginAdapter().create(listener);
        // Error code 0 with a user id and an oauth code signs in as type 2, with socialId z-7.
        answer(ZaloSDK.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, 0)
                .putExtra(ZaloSDK.EXTRA_USER_ID, "z-7").putExtra(ZaloSDK.EXTRA_OAUTH_CODE, "z-code"));
        awaitCalls(3);
        assertEquals(2, user.type);
        assertEquals("z-7", user.socialId);

        // stored users of other types are signed out, the guest stays, and so do the modules
        for (int type : new int[]{1, 3, 5}) {
            // The same user is stored under types 1, 3 and 5, so each key holds a user with the
            // same id.
            user.type = type;
            store(user);
        }
        // Logout removes types 1 and 3 but keeps the guest (type 5), signs the Google account out
        // and empties the Zalo token.
        GTLoginManager.logout();
        assertNull(UserInfo.loadUserWithType(1));
        assertNull(UserInfo.loadUserWithType(3));
        assertEquals(user.userId, UserInfo.loadUserWithType(5).userId);
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertEquals("", GTZaloSocial.token.getToken());
    }

    @Test
    public void facebookLineAndAppleAnswerThroughTheForm() throws Exception {
        showLogin();
        awaitForm();
        // Through the form, the Facebook adapter starts LoginManager's login intent.
        onForm(new FacebookLoginAdapter());
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(sdk.get()).peekNextStartedActivityForResult().intent.getAction());
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "f-7").putExtra(LoginManager.EXTRA_TOKEN, "f-token"));
        awaitCalls(1);
        assertEquals(1, user.type);
        assertEquals("f-7", user.socialId);

        onForm(new LineLoginAdapter());
        assertEquals("access.line.me", shadowOf(sdk.get()).peekNextStartedActivityForResult().intent.getData().getHost());
        // The Line answer is a callback URL whose user and code become the social id and token;
        // the user becomes type 6.
        answer(9931, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://pp.sdkvendor.example/callback?user=l-7&code=l-code")));
        awaitCalls(2);
        assertEquals(6, user.type);

        onForm(new AppleLoginAdapter());
        // A cancelled result with no data adds no entry: the next awaitCalls(3) counts only the
        // error after it.
        answer(9931, Activity.RESULT_CANCELED, null);
        onForm(new AppleLoginAdapter());
        // An error parameter in the callback URL reaches the listener as "fail" plus that error.
        answer(9931, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://pp.sdkvendor.example/callback?error=user_cancelled_authorize")));
        awaitCalls(3);
        assertEquals("fail user_cancelled_authorize", calls.get(2));
        onForm(new AppleLoginAdapter());
        // The Apple server request carries the URL's user as socialID and its code as token, and
        // the user becomes type 7.
        answer(9931, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://pp.sdkvendor.example/callback?user=a-7&code=a-code")));
        awaitCalls(4);
        assertEquals(7, user.type);
        assertEquals(Arrays.asList("a-7", "a-code"), Arrays.asList(sent("/api/login/auth/apple").get("socialID"), sent("/api/login/auth/apple").get("token")));
    }
}
