/*
 * Tests the SDK's web page activity: showPage, close, the hub overlay, and the support and
 * notification pages that need a stored user. Each SDK call starts MainActivity on the game
 * activity, and sdkActivity builds it from that started intent. loadedUrl reads the last URL given
 * to its WebView, so the tests check which page would load and which callbacks reach calls.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

public class GTSDKPagesTest extends SdkTest {
    private ActivityController<MainActivity> sdkActivity() {
        // getNextStartedActivity removes the intent it returns, so each call here must follow one
        // start by the SDK.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void showPageAndClose() {
        init();
        assertEquals("s42", GTSDK.getVersion());
        // isRunning is false before showPage, true once the activity is set up, and false again
        // after it is destroyed.
        assertFalse(GTSDK.isRunning());
        GTSDK.showPage(game, "https://example.com/news", () -> calls.add("page done"));
        ActivityController<MainActivity> sdk = sdkActivity();
        assertTrue(GTSDK.isRunning());
        assertEquals("https://example.com/news", loadedUrl(sdk.get()));
        // The close button runs the page callback at once and finishes the activity.
        sdk.get().findViewById(R.id.close).performClick();
        assertEquals(Arrays.asList("page done"), calls);
        assertTrue(sdk.get().isFinishing());
        sdk.destroy();
        assertFalse(GTSDK.isRunning());

        // close(callback) answers once, when the activity is gone
        GTSDK.showPage(game, "https://example.com/news", () -> calls.add("page done"));
        sdk = sdkActivity();
        // close(callback) finishes the activity but holds its callback back: calls stays at one
        // entry until the activity is destroyed.
        GTSDK.shared.close(() -> calls.add("closed"));
        assertTrue(sdk.get().isFinishing());
        assertEquals(1, calls.size());
        sdk.destroy();
        sdkActivity().destroy();
        // Only after destroy are both callbacks in calls, the page callback first.
        assertEquals(Arrays.asList("page done", "closed"), calls);
    }

    @Test
    public void hubShowsOnceForCallsFromAnotherThread() throws Exception {
        init();
        GTSDK.showPage(game, "https://example.com/news", () -> calls.add("page done"));
        MainActivity sdk = sdkActivity().get();
        // Both showHub calls come from a thread other than main. Idling the main looper runs
        // whatever they posted, after which the hub view is found.
        Thread gameThread = new Thread(() -> {
            GTSDK.shared.showHub();
            GTSDK.shared.showHub();
        });
        gameThread.start();
        gameThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sdk.findViewById(R.id.hub));
        GTSDK.shared.hideHud();
        assertNull(sdk.findViewById(R.id.hub));
    }

    @Test
    public void userPagesNeedAStoredUser() {
        init();
        // With no user stored, both pages fail through onError with the same message and start no
        // activity.
        assertNull(GTSDK.currentUserInfo());
        CustomerSupportInfo support = new CustomerSupportInfo();
        support.setRoleName("Hero");
        support.setContent("lost my sword & shield #2");
        UserNotificationInfo notice = new UserNotificationInfo();
        notice.setRoleName("Hero");
        GTSDK.showCustomerSuppport(game, support, new CustomerSupportListener() {
            public void onComplete() { calls.add("support done"); }
            public void onError(Error error) { calls.add(error.getMessage()); }
        });
        GTSDK.showUserNotification(game, notice, new UserNotificationListener() {
            public void onComplete() { calls.add("notice done"); }
            public void onError(Error error) { calls.add(error.getMessage()); }
        });
        assertEquals(Arrays.asList("Please log in first.", "Please log in first."), calls);
        assertNull(shadowOf(game).getNextStartedActivity());

        // storeUser stores user u42, whose id the support URL then carries.
        storeUser();
        assertEquals("u42", GTSDK.currentUserInfo().userId);
        GTSDK.showCustomerSuppport(game, support, new CustomerSupportListener() {
            public void onComplete() { calls.add("support done"); }
            public void onError(Error error) { calls.add(error.getMessage()); }
        });
        ActivityController<MainActivity> sdk = sdkActivity();
        String url = loadedUrl(sdk.get());
        // The content is percent-encoded in the URL: spaces become %20, & becomes %26 and #
        // becomes %23, so it cannot break the query apart.
        assertTrue(url, url.startsWith(Utils.getRootURL() + "s1067") && url.contains("s1069u42s1070") && url.contains("Hero")
                && url.contains("s1075lost%20my%20sword%20%26%20shield%20%232s1076"));
        sdk.get().findViewById(R.id.close).performClick();
        assertEquals("support done", calls.get(2));
        sdk.destroy();

        GTSDK.showUserNotification(game, notice, new UserNotificationListener() {
            public void onComplete() { calls.add("notice done"); }
            public void onError(Error error) { calls.add(error.getMessage()); }
        });
        url = loadedUrl(sdkActivity().get());
        // The notification URL ends with the game id demogame; its role name is not checked here.
        assertTrue(url, url.startsWith(Utils.getRootURL() + "s1041") && url.endsWith("s1053demogame"));
    }
}
