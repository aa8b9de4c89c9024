/*
 * Tests the floating event button that GTLoginManager puts on the game's screen. The server's
 * reply for the logged-in user decides which items the ExpandableSelector holds, and Picasso loads
 * their images. Taps and drags on the toggle are sent as MotionEvents with main-looper time
 * between them. selector() finds the single selector in the content view, show() waits until a new
 * one replaces the old, and sdkActivity() starts the activity an item click asked for. Positions
 * are checked against the window size, and hideEventButton must detach the selector.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.eventbutton.ExpandableSelector;

/**
 * The event button on the game's activity; the stand-in (standin.VngEvents) answers a user's events
 * and serves their images and pages.
 */
public class EventButtonTest extends SdkTest {
    @Before
    public void startPicasso() {
        // Android creates the providers that the manifest declares as the app starts; Robolectric
        // leaves that to the test. Picasso.get() takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Runs after the provider is set up, so Picasso already has its context when the SDK loads
        // images.
        init();
    }

    /** The selector on the game's screen (null when none). */
    private ExpandableSelector selector() {
        ViewGroup content = game.findViewById(android.R.id.content);
        ExpandableSelector selector = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExpandableSelector) {
                // A second selector means an earlier button was not removed, and the test fails
                // there.
                assertNull("one button", selector);
                selector = (ExpandableSelector) content.getChildAt(i);
            }
        }
        return selector;
    }

    /** The game's call, once the reply has put a new selector on the game's screen. */
    private ExpandableSelector show(EEventButtonPosition position) throws Exception {
        ExpandableSelector before = selector();
        GTLoginManager.showEventButton(game, position);
        // Comparing with the previous selector makes show() wait for this call's reply instead of
        // returning the one left by the last call.
        await(() -> selector() != null && selector() != before);
        return selector();
    }

    private ActivityController<MainActivity> sdkActivity() {
        // The intent that the item click started is replayed into a new MainActivity, taken
        // through setup.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static FrameLayout.LayoutParams at(View button) {
        return (FrameLayout.LayoutParams) button.getLayoutParams();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses metaState 0, and the 600 ms of looper time lets animations and delayed
        // touch handling finish before the next event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void eventButton() throws Exception {
        storeUser();
        // Picasso holds its targets weakly: a collection while the button is laid out, before the
        // images come, must not lose them
        game.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(System::gc);
        ExpandableSelector selector = show(EEventButtonPosition.BOTTOM_RIGHT);
        // The events request must carry the user id u42 as its s607 parameter.
        assertEquals("u42", server.received("/").stream().filter(r -> r.params().containsKey("s607")).findFirst().get().params().get("s607"));
        // the toggle (last) and the two events that are switched on, by index: page 1, then support
        assertEquals(3, selector.getChildCount());
        View support = selector.getChildAt(0);
        View page = selector.getChildAt(1);
        View toggle = selector.getChildAt(2);
        // the items wait under the toggle, at the corner the position names
        assertEquals(at(toggle).leftMargin, at(page).leftMargin);
        assertEquals(at(toggle).topMargin, at(support).topMargin);
        // Images arrive asynchronously, so the test waits for both drawables. It then checks that
        // exactly two image requests were made.
        await(() -> ((ImageButton) page).getDrawable() != null && ((ImageButton) support).getDrawable() != null);
        assertEquals(2, server.received("/").stream().filter(r -> r.params().containsKey("image")).count());

        // a tap expands the items out of the toggle, a second one draws them back in
        int x = at(toggle).leftMargin + 10;
        int top = at(toggle).topMargin;
        int y = top + 10;
        touch(toggle, MotionEvent.ACTION_DOWN, x, y);
        touch(toggle, MotionEvent.ACTION_UP, x, y);
        assertTrue(selector.isExpanded());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Expanded, the page item sits 48 px left of the toggle, the same size the corner check
        // below subtracts.
        assertEquals(-48, page.getTranslationX(), 0.5);
        touch(toggle, MotionEvent.ACTION_DOWN, x, y);
        touch(toggle, MotionEvent.ACTION_UP, x, y);
        assertFalse(selector.isExpanded());
        // Drawn back in, items become INVISIBLE rather than GONE, so they keep their place in the
        // layout.
        assertEquals(View.INVISIBLE, page.getVisibility());

        // dragged to (60, 150) and let go: it snaps to the nearer edge, the left one
        touch(toggle, MotionEvent.ACTION_DOWN, x, y);
        touch(toggle, MotionEvent.ACTION_MOVE, 60, 150);
        touch(toggle, MotionEvent.ACTION_UP, 60, 150);
        // x = 60 is nearer the left edge, so the toggle snaps to margin 0, and its top moves by
        // the drag distance, 150 - y.
        assertEquals(0, at(toggle).leftMargin);
        assertEquals(top + 150 - y, at(toggle).topMargin);

        // an item opens its page in the SDK's activity; closing the page closes it
        page.performClick();
        ActivityController<MainActivity> sdk = sdkActivity();
        // The page item's URL loads in the SDK activity's WebView.
        assertEquals(server.url("/?s603=s604&page=1"), loadedUrl(sdk.get()));
        sdk.get().findViewById(R.id.close).performClick();
        assertTrue(sdk.get().isFinishing());
        sdk.destroy();
        support.performClick();
        String url = loadedUrl(sdkActivity().get());
        // The support page is built on the root URL and carries the user id u42.
        assertTrue(url, url.startsWith(Utils.getRootURL() + "s1107") && url.contains("s1109u42s1110"));

        GTLoginManager.hideEventButton();
        // Hiding detaches the selector from the game's content view.
        assertNull(selector.getParent());
    }

    @Test
    public void positionsAndNoEvents() throws Exception {
        // no one logged in: the stand-in has no events for an empty user id, and nothing is shown
        GTLoginManager.showEventButton(game, EEventButtonPosition.BOTTOM_RIGHT);
        // After the events request, 500 ms and an idle give a late reply time to add a selector
        // before the null check.
        await(() -> server.received("/").stream().anyMatch(r -> r.params().containsKey("s607")));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(selector());

        storeUser();
        Point window = Utils.getDisplayMetrics(game);
        // Row n is the corner for the position with ordinal n; 0, 1 and 2 stand for the start,
        // middle and end along x and along y.
        int[][] corners = { {0, 0}, {1, 0}, {2, 0}, {2, 1}, {0, 2}, {0, 1}, {1, 2}, {2, 2} };
        for (EEventButtonPosition position : EEventButtonPosition.values()) {
            // Each show replaces the previous selector, so selector() still finds exactly one.
            ExpandableSelector selector = show(position);
            View toggle = selector.getChildAt(selector.getChildCount() - 1);
            int[] corner = corners[position.ordinal()];
            // Margin = corner * (size - 48) / 2. For example, a 320-px-wide window gives 0, 136 or
            // 272 for corners 0, 1 and 2.
            assertEquals(position.name(), corner[0] * (window.x - 48) / 2, at(toggle).leftMargin);
            assertEquals(position.name(), corner[1] * (window.y - 48) / 2, at(toggle).topMargin);
        }
    }
}
