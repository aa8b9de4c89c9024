/*
 * Calls UniWebViewInterface by name on a container named web, the way Unity would, with
 * UnityPlayer.currentActivity set to a Robolectric Activity. The log is streamed to standard
 * output, so the messages sent to the game show up. No page loads and no script runs under
 * Robolectric, so the test fires the load callbacks and returns the script value itself.
 */
package hosts;

import android.app.Activity;

import com.dralanix.uniwebview.ContainerManager;
import com.dralanix.uniwebview.UniWebViewInterface;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the game's part for the web-view plug-in: sets Unity's current activity, calls the entry
 * class as Unity does by name, and prints what came back and (log tag Unity) what the game was sent.
 * Robolectric's web view runs no script, so the host hands the script's value back itself.
 */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewHost {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // Set before prepare and init, which take the activity from UnityPlayer.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UniWebViewInterface.prepare();
        UniWebViewInterface.init("web", 0, 0, 320, 240);
        ShadowWebView webView = shadowOf(ContainerManager.Companion.getInstance().getUniWebViewContainer("web").getWebView());
        // Fires the client's page-started and page-finished callbacks, as a real load would.
        webView.performSuccessfulPageLoadClientCallbacks();
        UniWebViewInterface.loadHtmlString("web", "<p id='hi'>Hello</p>", "https://example.com/");
        ShadowLooper.idleMainLooper();
        UniWebViewInterface.evaluateJavaScript("web", "document.getElementById('hi').textContent", "text");
        // The value is given as a quoted JSON string, as a WebView returns it; evaluateJavaScript
        // strips the quotes before sending.
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Hello\"");
        UniWebViewInterface.setFrame("web", 10, 20, 300, 200);
        System.out.println("show: " + UniWebViewInterface.show("web", true, 1, 0.3f, "shown"));
        // Advances the main looper one second, enough for the 0.3 fade passed to show to finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UniWebViewInterface.setUserAgent("web", "Game/1.0");
        System.out.println("getUserAgent: " + UniWebViewInterface.getUserAgent("web"));
        UniWebViewInterface.captureSnapshot("web", "snapshot.png");
        UniWebViewInterface.destroy("web");
        // Asked after destroy, so it shows what the interface answers for a name it no longer
        // holds.
        System.out.println("canGoBack after destroy: " + UniWebViewInterface.canGoBack("web"));
    }
}
