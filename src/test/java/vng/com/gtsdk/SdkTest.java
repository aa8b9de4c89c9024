/*
 * Sets up each Robolectric test. Before it, a StandInServer is started, vng.gtsdk.server points at
 * it, GTSDK.shared and MainActivity.currentActivity are cleared, and a plain game activity is
 * built; after it, the SDK's timers are cancelled and the server is stopped. Subclasses run init
 * for GTSDK.INIT, collect listener results in calls, and wait on the main looper with await while
 * reading or pressing the dialogs the SDK shows.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * The game's side of the SDK's tests: a game activity, the stand-in server behind the setting
 * vng.gtsdk.server, the SDK's static state cleared between tests, and what the listeners heard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected StandInServer server;
    protected Activity game;
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void startSdkTest() throws Exception {
        server = StandInServer.start();
        // Set before any SDK call so that this test's requests go to the server just started.
        System.setProperty("vng.gtsdk.server", server.url(""));
        // Clears static state left by the previous test so that each test starts uninitialised.
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopSdkTest() {
        if (GTSDK.shared != null) {
            // Cancels every timer the SDK started so that none fires after the test; shared is
            // null when a test never ran init.
            GTSDK.shared.timerTasks.forEach(Timer::cancel);
        }
        server.stop();
    }

    protected GTSDK.GTSDKListener initListener() {
        return new GTSDK.GTSDKListener() {
            public void onComplete() { calls.add("complete"); }
            public void onFail(int code, String message) { calls.add("fail " + code + " " + message); }
        };
    }

    /** GTSDK.INIT as a game calls it at start, with the permissions it asks for already granted. */
    protected void init() {
        // INIT starts PermissionActivity from the game, and building it from that intent lets INIT
        // go on; calls is then cleared of the init listener's results.
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");
        GTSDK.INIT(game, new ArrayList<>(), initListener());
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        calls.clear();
    }

    /** A logged-in user as the login stores it (its keys are the placeholders UserInfo reads): u42. */
    protected static void storeUser() {
        Utils.saveString("{\"s435\":\"u42s41x\",\"s436\":\"Player\",\"s438\":\"session\",\"s439\":1,\"s440\":0}", UserInfo.keyWithType(1));
        Utils.saveInt(1, "s40");
    }

    /** Starts the SDK activity that the last call asked for, as Android would. */
    protected MainActivity startMainActivity() {
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the condition holds, waiting for the stand-in server's answers. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds
        // in all, giving the server's answers time to arrive and their callbacks time to run; the
        // final idle and the assertion run either way.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the button with this text in the latest dialog. */
    protected static void clickInDialog(String text) {
        // Idling first shows a dialog that was just posted; idling afterwards runs whatever the
        // click posted.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches depth first for the first TextView whose whole text equals text; returns null
        // when none matches.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text in the latest dialog, joined. */
    protected static String latestDialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        // Throws when no dialog was ever shown; dialogSays checks for that first.
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
