/*
 * Tests GTSocialManager with the Google and Zalo modules installed. It checks module lookup, that
 * each module's login result returns through the SDK activity, logout, silent login, and the
 * activity's connect and disconnect. install fills the manager's private modules field, listener
 * records results into calls, zaloSignIn gets an OAuth code from the test server, and answer
 * delivers a result to the activity's started-for-result screen. The helpers are public static for
 * reuse.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

public class GTSocialManagerTest extends SdkTest {
    /**
     * GTSocialManager loads each module by a class name made of hidden strings, placeholders here
     * ("s935" + name + "s936" ...), so no module class loads by it: the test starts at the module
     * classes and builds them as the manager does (an (Activity, JSONObject) constructor, then the
     * entry's name) into GTSocialManager.shared.
     */
    public static SocialModule[] install(Activity activity, Class<?>... classes) throws Exception {
        SocialModule[] modules = new SocialModule[classes.length];
        for (int i = 0; i < classes.length; i++) {
            // Every module gets the same entry, with only googleClientId set.
            JSONObject entry = new JSONObject().put("googleClientId", "client-7");
            modules[i] = (SocialModule) classes[i].getConstructor(Activity.class, JSONObject.class).newInstance(activity, entry);
            // The name is the class name without GT and Social, so GTGoogleSocial gives Google and
            // GTZaloSocial gives Zalo. The lookups below with google and ZALO find them regardless
            // of case.
            modules[i].name = classes[i].getSimpleName().replace("GT", "").replace("Social", "");
        }
        // modules is private in GTSocialManager, so it is set by reflection on the shared
        // instance, replacing whatever modules it held.
        Field field = GTSocialManager.class.getDeclaredField("modules");
        field.setAccessible(true);
        field.set(GTSocialManager.shared, modules);
        return modules;
    }

    /** A listener that writes what it heard into calls, after the tag (lists sorted). */
    public static <T> SocialListener<T> listener(List<String> calls, String tag) {
        return new SocialListener<T>() {
            public void onSuccess(T result) {
                // Arrays are sorted before printing so the line does not depend on their order. A
                // SocialUserInfo prints as userID and name, and anything else prints by its
                // toString.
                calls.add(tag + " " + (result instanceof Object[] ? Arrays.toString(Arrays.stream((Object[]) result).sorted().toArray())
                        : result instanceof SocialUserInfo ? ((SocialUserInfo) result).userID + " " + ((SocialUserInfo) result).name : result));
            }
            public void onFail(String message) { calls.add(tag + " fail " + message); }
            public void onCancel() { calls.add(tag + " cancel"); }
        };
    }

    /** Zalo's sign-in screen: the stand-in issues an OAuth code, handed back as the SDK's result. */
    public static Intent zaloSignIn(StandInServer server, String uid) throws Exception {
        URL url = new URL(server.url("/zalo/login?uid=" + uid + "&name=Lan"));
        JSONObject answer = new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
        // The code field of the server's JSON answer becomes the OAuth code extra, with error code
        // 0 and the given user id.
        return new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, 0).putExtra(ZaloSDK.EXTRA_USER_ID, uid)
                .putExtra(ZaloSDK.EXTRA_OAUTH_CODE, answer.getString("code"));
    }

    /** Answers the sign-in screen that the SDK activity started last, as Android would. */
    public static void answer(MainActivity sdk, Intent result) {
        // Takes a started-for-result request off the activity's queue and answers it with
        // RESULT_OK, so each login is answered once.
        shadowOf(sdk).receiveResult(shadowOf(sdk).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void everyModuleGetsTheGameCalls() throws Exception {
        init();
        SocialModule[] modules = install(game, GTGoogleSocial.class, GTZaloSocial.class);
        assertSame(modules[0], GTSocialManager.shared.getModule("google"));
        assertSame(modules[1], GTSocialManager.shared.getModule("ZALO"));
        // No facebook module is installed, so the lookup gives null.
        assertNull(GTSocialManager.shared.getModule("facebook"));
        assertSame(modules[1], GTSocialManager.getModule(GTZaloSocial.class));
        // Lookup by class needs the exact module class; the base SocialModule matches none.
        assertNull(GTSocialManager.getModule(SocialModule.class));

        MainActivity.show(game, () -> { });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        MainActivity sdk = controller.get();
        // Setting up MainActivity connects the Play services client exactly once, as the
        // PlayServicesStandIn log shows.
        assertEquals(1, ShadowLog.getLogsForTag("PlayServicesStandIn").stream().filter(log -> log.msg.equals("connect")).count());

        // both results come back through the SDK activity; each module takes its own
        modules[0].login(listener(calls, "google"));
        answer(sdk, new Intent().putExtra("id", "g-1").putExtra("email", "lan@example.com")
                .putExtra("displayName", "Lan").putExtra("idToken", "token-1"));
        modules[1].login(listener(calls, "zalo"));
        answer(sdk, zaloSignIn(server, "u9"));
        // The Google result prints as a map of its fields. The Zalo result is a SocialUserInfo
        // whose name is null.
        assertEquals(Arrays.asList("google {oauthCode=token-1, fullName=Lan, userID=g-1, email=lan@example.com}", "zalo u9 null"), calls);
        // After Zalo login a 36-character token is held, and logout empties it.
        assertEquals(36, GTZaloSocial.token.getToken().length());

        GTSocialManager.shared.logout();
        assertEquals("", GTZaloSocial.token.getToken());
        ((GTGoogleSocial) modules[0]).googleSilentLogin(new vng.com.gtsdk.gtgooglekit.social.GoogleHandleResultCallback() {
            public void onSuccess(GTGoogleSocial.GoogleUserInfo userInfo) { calls.add("silent " + userInfo.userID); }
            public void onCancel() { calls.add("silent cancel"); }
            public void onFailed(String error) { calls.add("silent " + error); }
        });
        // After logout, silent login fails with Status{statusCode=4}.
        assertEquals("silent Status{statusCode=4}", calls.get(2));

        // Pausing and stopping the activity disconnects the client exactly once.
        controller.pause().stop();
        assertEquals(1, ShadowLog.getLogsForTag("PlayServicesStandIn").stream().filter(log -> log.msg.equals("disconnect")).count());
    }
}
