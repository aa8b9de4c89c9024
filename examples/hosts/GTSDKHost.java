package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.squareup.picasso.PicassoProvider;

import standin.StandInServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.eventbutton.ExpandableSelector;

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

    @Test
    public void eventButton() throws Exception {
        GTSDK.shared = null; // the game starts afresh, as in each host method
        StandInServer server = StandInServer.start();
        System.setProperty("vng.gtsdk.server", server.url(""));
        // Android creates the providers that the manifest declares (Picasso's among them) as the app starts
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { }
            public void onFail(int code, String message) { }
        });
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // the user that a login stores (the events are a user's; its keys are the placeholders UserInfo reads)
        Utils.saveString("{\"s435\":\"u42\",\"s436\":\"Player\",\"s439\":1}", UserInfo.keyWithType(1));
        Utils.saveInt(1, "s40");

        GTLoginManager.showEventButton(game, EEventButtonPosition.TOP_LEFT);
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < 200 && !(content.getChildAt(content.getChildCount() - 1) instanceof ExpandableSelector); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ExpandableSelector button = (ExpandableSelector) content.getChildAt(content.getChildCount() - 1);
        System.out.println("event button: " + (button.getChildCount() - 1) + " events and the toggle");
        button.getChildAt(button.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.getChildAt(button.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("tapped, expanded: " + button.isExpanded());
        button.getChildAt(button.getChildCount() - 2).performClick();
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        System.out.println("first event's page: " + shadowOf((WebView) sdk.get().findViewById(R.id.webview)).getLastLoadedUrl());
        sdk.get().findViewById(R.id.close).performClick();
        sdk.destroy();
        GTLoginManager.hideEventButton();
        System.out.println("hidden: " + (button.getParent() == null));
        server.stop();
        GTSDK.shared = null;
    }
}
