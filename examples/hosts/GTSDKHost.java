package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import standin.StandInServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.gtloginkit.ViewController.LoginViewController;
import vng.com.gtsdk.login.adapter.GuestLoginAdapter;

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
     * The login. GTLoginManager.showLogin opens the SDK activity; the login form's class and the
     * buttons' adapters are named by hidden strings (s600, s579 + name), so the host builds the
     * classes that the names stand for, as GTLoginManager.login(false) and the form do, and the
     * SDK activity serves the layout inflater under its hidden name (s123) for the buttons.
     */
    @Test
    public void login() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("vng.gtsdk.server", server.url(""));
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { System.out.println("INIT: onComplete"); }
            public void onFail(int code, String message) { System.out.println("INIT: onFail " + code + " " + message); }
        });
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        boolean[] answered = new boolean[1];
        LoginListener listener = new LoginListener() {
            public void onSuccess(UserInfo user) { answered[0] = true; System.out.println("login: onSuccess user " + user.userId + " type " + user.type + " session " + user.sessionId); }
            public void onFail(Error error) { answered[0] = true; System.out.println("login: onFail " + error.getMessage()); }
        };
        GTLoginManager.showLogin(game, listener);
        LoginViewController[] form = new LoginViewController[1];
        MainActivity.show(game, () -> {
            ((ShadowContextImpl) Shadow.extract(MainActivity.currentActivity.getBaseContext())).setSystemService("s123",
                    LayoutInflater.from(MainActivity.currentActivity));
            form[0] = new LoginViewController();
            form[0].listener = listener;
            GTSDK.shared.presentController(form[0]);
        });
        Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        for (int i = 0; i < 300 && form[0].getView().getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ViewGroup rows = form[0].getView().findViewById(R.id.content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                System.out.println("login button: " + ((GTLoginButton) row.getChildAt(j)).loginInfo.title);
            }
        }

        System.out.println("the " + ((GTLoginButton) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).loginInfo.title + " button's adapter, GuestLoginAdapter:");
        new GuestLoginAdapter().create(listener);
        for (int i = 0; i < 300 && !answered[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }
}
