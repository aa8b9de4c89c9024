/*
 * Opens the SDK's activity with the login form in it and records what the shared listener hears:
 * each result becomes a string in calls, and a success also replaces user. Tests call showLogin,
 * then awaitForm before acting. They drive whatever controller is on top with top, type and click,
 * and use store to write a user in the shape UserInfo reloads.
 */
package vng.com.gtsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.gtloginkit.ViewController.LoginViewController;

/**
 * The login's tests: the login form open in the SDK's activity, as GTLoginManager.showLogin opens
 * it, and what the game's LoginListener heard.
 */
public abstract class LoginTest extends SdkTest {
    protected ActivityController<MainActivity> sdk;
    protected LoginViewController form;
    protected UserInfo user;
    /**
     * The form and every adapter a test creates report here, in arrival order.
     */
    protected final LoginListener listener = new LoginListener() {
        public void onSuccess(UserInfo userInfo) { user = userInfo; calls.add("success " + userInfo.userId); }
        public void onFail(Error error) { calls.add("fail " + error.getMessage()); }
    };

    /**
     * GTLoginManager.showLogin as the game calls it. The form's class is named by a hidden string
     * (s600), so from the form on the test does what GTLoginManager.login(false) does, with the
     * class that the name stands for. The SDK activity serves the system services that the code
     * asks for by hidden names (s123, s74, s75) under those names, as the permissions named by
     * placeholders are granted in init().
     */
    protected void showLogin() {
        // SdkTest clears GTSDK.shared before each test, so the first showLogin in a test runs
        // init.
        if (GTSDK.shared == null) {
            init();
        }
        GTLoginManager.showLogin(game, listener);
        // The callback registers the services on the activity's base context before presentForm,
        // so the form's inflation finds them under those names.
        MainActivity.show(game, () -> {
            Activity activity = MainActivity.currentActivity;
            ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
            context.setSystemService("s123", LayoutInflater.from(activity));
            context.setSystemService("s74", activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            context.setSystemService("s75", activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            presentForm();
        });
        // Builds the SDK activity from the intent the game recorded, then clears that intent so a
        // later getNextStartedActivity does not return it again.
        sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(game).clearNextStartedActivities();
    }

    protected void presentForm() {
        form = new LoginViewController();
        form.listener = listener;
        // Puts this form into GTLoginManager's static loginForm, as if the manager had created it.
        ReflectionHelpers.setStaticField(GTLoginManager.class, "loginForm", form);
        GTSDK.shared.presentController(form);
    }

    protected void awaitForm() throws InterruptedException {
        // await fails after about ten seconds if the form never becomes visible.
        await(() -> form.getView().getVisibility() == View.VISIBLE);
    }

    protected void awaitCalls(int count) throws InterruptedException {
        // Waits for at least count calls, so later calls do not fail the wait; the contents are
        // asserted separately.
        await(() -> calls.size() >= count);
    }

    protected static boolean dialogSays(String text) {
        // Returns false instead of throwing while no dialog exists yet, so await can poll it.
        return ShadowDialog.getLatestDialog() != null && latestDialogText().contains(text);
    }

    protected View top() {
        return GTSDK.shared.currentViewController().getView();
    }

    protected static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(View screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The titles of the login buttons, one "a,b" entry a row. */
    protected static List<String> rows(View screen) {
        // Each child of R.id.content is a row of GTLoginButton views; for example, a row with
        // buttons titled A and B gives the entry A,B.
        List<String> rows = new ArrayList<>();
        ViewGroup content = screen.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) content.getChildAt(i);
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                titles.add(((GTLoginButton) row.getChildAt(j)).loginInfo.title);
            }
            rows.add(String.join(",", titles));
        }
        return rows;
    }

    /**
     * Stores the user as the login stores it, in JSON whose keys are the placeholders that UserInfo
     * reads (UserInfo.toJson's own text is made of hidden strings and does not reload), and makes
     * it the current user under the two keys that read it (s447, s40).
     */
    protected static void store(UserInfo user) {
        // Type and map are written bare, as a number and a boolean, and the rest are quoted; the
        // record is saved under keyWithType(user.type), and both current-user keys get that type.
        Utils.saveString("{\"s435\":\"" + user.userId + "\",\"s436\":\"" + user.displayName + "\",\"s438\":\"" + user.sessionId
                + "\",\"s439\":" + user.type + ",\"s440\":0,\"s444\":\"" + user.token + "\",\"s445\":" + user.map + "}", UserInfo.keyWithType(user.type));
        Utils.saveInt(user.type, "s447");
        Utils.saveInt(user.type, "s40");
    }
}
