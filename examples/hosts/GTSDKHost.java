package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;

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
}
