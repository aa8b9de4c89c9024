package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;
import vng.com.gtsdk.helper.ZaloHelper;

/**
 * Does the game's part for the game SDK: creates the game's Activity, calls GTSDK.INIT and the
 * SDK's pages, and prints what came back. The SDK's back ends are the stand-in server, which the
 * setting vng.gtsdk.server points the SDK at.
 */
@RunWith(RobolectricTestRunner.class)
public class GTSDKHost {
    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("vng.gtsdk.server", server.url(""));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");

        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { System.out.println("INIT: onComplete"); }
            public void onFail(int code, String message) { System.out.println("INIT: onFail " + code + " " + message); }
        });
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        System.out.println("getVersion: " + GTSDK.getVersion() + ", currentUserInfo: " + GTSDK.currentUserInfo());
        for (int i = 0; i < 100 && server.received("/s70").isEmpty(); i++) {
            Thread.sleep(20);
        }
        System.out.println("open-app log at the stand-in: " + server.received("/s70").get(0).params());

        GTSDK.showPage(game, "https://example.com/news", () -> System.out.println("showPage: onComplete"));
        MainActivity sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("isRunning: " + GTSDK.isRunning() + ", page: " + shadowOf((WebView) sdk.findViewById(R.id.webview)).getLastLoadedUrl());
        sdk.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SDK activity finishing: " + sdk.isFinishing());
        server.stop();
    }

    /**
     * A Zalo login, then the player's Zalo profile. GTSocialManager loads its modules by hidden
     * class names (placeholders here), so the host builds the Zalo module and hands it the sign-in
     * screen's answer, as the manager does from the SDK activity's onActivityResult.
     */
    @Test
    public void zalo() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("vng.gtsdk.server", server.url(""));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { System.out.println("INIT: onComplete"); }
            public void onFail(int code, String message) { System.out.println("INIT: onFail " + code + " " + message); }
        });
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        GTZaloSocial zalo = new GTZaloSocial(game, new JSONObject());
        List<String> heard = new ArrayList<>();
        zalo.login(new SocialListener<SocialUserInfo>() {
            public void onSuccess(SocialUserInfo user) { heard.add("login: onSuccess " + user.userID); }
            public void onFail(String message) { heard.add("login: onFail " + message); }
            public void onCancel() { heard.add("login: onCancel"); }
        });
        // the player signs in on Zalo's screen (the stand-in server issues the OAuth code)
        JSONObject signIn = new JSONObject(new String(new URL(server.url("/zalo/login?uid=u1&name=Lan")).openStream().readAllBytes(), StandardCharsets.UTF_8));
        zalo.onActivityResult(ZaloSDK.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, 0)
                .putExtra(ZaloSDK.EXTRA_USER_ID, "u1").putExtra(ZaloSDK.EXTRA_OAUTH_CODE, signIn.getString("code")));
        ZaloHelper.requestProfile(new SocialListener<SocialUserInfo>() {
            public void onSuccess(SocialUserInfo user) { heard.add("requestProfile: onSuccess " + user.userID + " " + user.name); }
            public void onFail(String message) { heard.add("requestProfile: onFail " + message); }
            public void onCancel() { heard.add("requestProfile: onCancel"); }
        });
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        heard.forEach(System.out::println);
        server.stop();
    }
}
