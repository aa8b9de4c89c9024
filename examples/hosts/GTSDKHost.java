/*
 * Runs SDK flows inside Robolectric tests with a plain Activity standing in as the game. startGame
 * clears the SDK's static singletons, starts a StandInServer and routes the SDK to it through a
 * system property, then calls GTSDK.INIT and launches the PermissionActivity that INIT asked for.
 * Robolectric only records the activities the SDK starts, so each test takes the next started
 * Intent from the game's shadow and builds the screen itself. Background work is awaited by loops
 * that idle the main looper and sleep up to a fixed count. stopServer closes the server after
 * every test.
 */
package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.PicassoProvider;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.SO6WalletListener;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.view.eventbutton.ExpandableSelector;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.login.adapter.GuestLoginAdapter;

/**
 * Does the game's part for the game SDK: creates the game's Activity, calls GTSDK.INIT, then the
 * SDK's calls, and prints what came back. Each method is a game process of its own. The SDK's back
 * ends are the stand-in server, which the setting vng.gtsdk.server points the SDK at.
 */
@RunWith(RobolectricTestRunner.class)
public class GTSDKHost {
    /**
     * A new server for each test, from startGame; the tests read its url and the requests it
     * recorded.
     */
    private StandInServer server;
    /**
     * Every SDK call gets this as its context, and the screens the SDK opens are read back as
     * Intents from its shadow.
     */
    private Activity game;

    @Before
    public void startGame() throws Exception {
        // These are static, so clearing them before INIT keeps one test from picking up the SDK
        // instance or current activity left by an earlier test in the same JVM.
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        server = StandInServer.start();
        // Must be set before INIT, because INIT is the first SDK call that talks to a server;
        // url("") gives the server's base address.
        System.setProperty("vng.gtsdk.server", server.url(""));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting on the application's shadow makes later permission checks in this app report
        // these two as granted.
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");
        // The module list is empty, and both callbacks only print, so a failed INIT does not stop
        // the test by itself.
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { System.out.println("INIT: onComplete"); }
            public void onFail(int code, String message) { System.out.println("INIT: onFail " + code + " " + message); }
        });
        // getNextStartedActivity removes the Intent from the shadow's queue, so later lookups in
        // the tests see only what their own calls start; setup takes PermissionActivity through
        // create, start and resume so the work INIT began can go on.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @After
    public void stopServer() {
        // JUnit runs this after a failing test as well, so the next test can start its own server.
        server.stop();
    }

    /** The user as the login stores it (under the placeholder keys that UserInfo reads). */
    private static void storeLoggedInUser() {
        // The JSON is saved under UserInfo.keyWithType(1), the key a lookup for type 1 reads; pay
        // and eventButton call this before calls that need a signed-in user.
        Utils.saveString("{\"s435\":\"u42s41x\",\"s436\":\"Player\",\"s438\":\"session\",\"s439\":1,\"s440\":0}", UserInfo.keyWithType(1));
        Utils.saveInt(1, "s40");
    }

    @Test
    public void run() throws Exception {
        // Printed before any login, so currentUserInfo shows what INIT left behind.
        System.out.println("getVersion: " + GTSDK.getVersion() + ", currentUserInfo: " + GTSDK.currentUserInfo());
        // The open-app log goes out in the background, so this polls up to 100 × 20 ms, about 2 s,
        // until the server has a request on that path.
        for (int i = 0; i < 100 && server.received("/s70").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // get(0) throws when nothing arrived within the wait, which ends the test there.
        System.out.println("open-app log at the stand-in: " + server.received("/s70").get(0).params());

        // showPage only starts MainActivity through an Intent; the next line builds that activity
        // from it so the page actually loads.
        GTSDK.showPage(game, "https://example.com/news", () -> System.out.println("showPage: onComplete"));
        MainActivity sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The WebView's shadow keeps the last URL passed to it, which shows the page MainActivity
        // took from the Intent.
        System.out.println("isRunning: " + GTSDK.isRunning() + ", page: " + shadowOf((WebView) sdk.findViewById(R.id.webview)).getLastLoadedUrl());
        sdk.findViewById(R.id.close).performClick();
        // The close click's work is posted to the main looper; idling runs it before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SDK activity finishing: " + sdk.isFinishing());
    }

    /** Pays for an item through GTPaymentManager and through SO6Wallet; the store is unpaid. */
    @Test
    public void pay() throws Exception {
        // a payment follows a login
        storeLoggedInUser();
        // The price is in millionths of the currency unit: 25990 × 1,000,000 = 25990000000, the
        // same amount as the 25990.0 passed in the PaymentInfo below.
        BillingClient.addSku("gem.pack", 25990000000L, "VND");

        // pay returns once it has started an SDK screen; the listener only prints, and answerAlert
        // below drives that screen.
        GTPaymentManager.pay(game, new PaymentInfo("s1", "gem.pack", "tx1", "", 25990.0, "Gems"), new PaymentListener() {
            public void onCancel() { System.out.println("pay: onCancel"); }
            public void onFail(String message) { System.out.println("pay: onFail " + message); }
            public void onProcessing() { System.out.println("pay: onProcessing"); }
            public void onSuccess() { System.out.println("pay: onSuccess"); }
        });
        // Each payment's screen is answered before the next payment starts, because answerAlert
        // takes the next Intent in the queue.
        answerAlert();

        // The listener is registered before show so the wallet's result has somewhere to go.
        SO6Wallet.initialize(new SO6WalletListener() {
            public void onWalletSuccess() { System.out.println("SO6Wallet: onWalletSuccess"); }
            public void onWalletFailure() { System.out.println("SO6Wallet: onWalletFailure"); }
            public void onWalletProcessing() { System.out.println("SO6Wallet: onWalletProcessing"); }
            public void onWalletCancelled() { System.out.println("SO6Wallet: onWalletCancelled"); }
        }, false);
        // A transaction id distinct from the first payment's, so the two orders stay apart at the
        // server.
        SO6Wallet.show(game, "u42", "s1", "25990", "gem.pack", "Gems", "tx2", "");
        answerAlert();
        // Counts cover both payments, since the server kept every request of this test.
        System.out.println("orders: " + server.received("/fe/api/billingiap/createOrder").size()
                + ", receipts verified: " + server.received("/fe/api/billingiap/verifyPurchase").size());
    }

    /** Starts the SDK activity that the payment asked for, prints its alert and presses OK. */
    private void answerAlert() throws InterruptedException {
        // Builds the screen from the oldest Intent still queued, which is the one the payment just
        // started.
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Polls up to 500 × 10 ms, about 5 s, idling the main looper each round, until the newest
        // dialog exists and is showing.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        // The message is read from the dialog's own layout by its R.id, not from a platform
        // dialog.
        System.out.println("alert: " + ((TextView) alert.findViewById(R.id.lblMessage)).getText());
        ((ViewGroup) alert.findViewById(R.id.viewButton)).getChildAt(0).performClick();
        // Runs the work the OK press posted before the activity is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the activity ends this payment's screen, so the next payment starts from a
        // fresh one.
        sdk.destroy();
    }

    /**
     * A Zalo login, then the player's Zalo profile. GTSocialManager loads its modules by hidden
     * class names (placeholders here), so the host builds the Zalo module and hands it the sign-in
     * screen's answer, as the manager does from the SDK activity's onActivityResult.
     */
    @Test
    public void zalo() throws Exception {
        // The Zalo module is built with an empty JSON configuration and the game as its activity.
        GTZaloSocial zalo = new GTZaloSocial(game, new JSONObject());
        // Callbacks are collected here rather than printed at once, so the wait below can count
        // them and they print together afterwards.
        List<String> heard = new ArrayList<>();
        // login only begins the sign-in; it completes when onActivityResult below hands in the
        // code.
        zalo.login(new SocialListener<SocialUserInfo>() {
            public void onSuccess(SocialUserInfo user) { heard.add("login: onSuccess " + user.userID); }
            public void onFail(String message) { heard.add("login: onFail " + message); }
            public void onCancel() { heard.add("login: onCancel"); }
        });
        // the player signs in on Zalo's screen (the stand-in server issues the OAuth code)
        JSONObject signIn = new JSONObject(new String(new URL(server.url("/zalo/login?uid=u1&name=Lan")).openStream().readAllBytes(), StandardCharsets.UTF_8));
        // The result Intent carries error code 0, the user id u1 that was given to the server, and
        // the OAuth code the server issued, so the module sees a successful sign-in.
        zalo.onActivityResult(ZaloSDK.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ZaloSDK.EXTRA_ERROR_CODE, 0)
                .putExtra(ZaloSDK.EXTRA_USER_ID, "u1").putExtra(ZaloSDK.EXTRA_OAUTH_CODE, signIn.getString("code")));
        // Asked for only after the sign-in result has been handed in.
        ZaloHelper.requestProfile(new SocialListener<SocialUserInfo>() {
            public void onSuccess(SocialUserInfo user) { heard.add("requestProfile: onSuccess " + user.userID + " " + user.name); }
            public void onFail(String message) { heard.add("requestProfile: onFail " + message); }
            public void onCancel() { heard.add("requestProfile: onCancel"); }
        });
        // Polls up to 100 × 20 ms, about 2 s, until both the login and the profile callback have
        // been heard.
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        heard.forEach(System.out::println);
    }

    /**
     * showLogin loads the login form by a hidden class name (a placeholder here), so it stops
     * there; the host then signs in as a guest through the adapter that the form's guest button
     * loads (also by a hidden name), GuestLoginAdapter.
     */
    @Test
    public void login() throws Exception {
        // A one-element array so the anonymous listener can set a flag that the test reads
        // afterwards.
        boolean[] answered = new boolean[1];
        LoginListener listener = new LoginListener() {
            public void onSuccess(UserInfo user) { answered[0] = true; System.out.println("login: onSuccess user " + user.userId + " type " + user.type + " session " + user.sessionId); }
            public void onFail(Error error) { answered[0] = true; System.out.println("login: onFail " + error.getMessage()); }
        };
        // showLogin stops before any sign-in, so the print right after shows whether it already
        // called back.
        GTLoginManager.showLogin(game, listener);
        System.out.println("showLogin: the login form's class is hidden; answered: " + answered[0]);
        // The same listener gets the guest sign-in's result, so answered covers both paths.
        new GuestLoginAdapter().create(listener);
        // Polls up to 300 × 20 ms, about 6 s, until either callback has set the flag.
        for (int i = 0; i < 300 && !answered[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The event button of a stored user: shown, tapped open, its first event's page, hidden. */
    @Test
    public void eventButton() throws Exception {
        // Android creates the providers that the manifest declares (Picasso's among them) as the app starts
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A stored user comes first, since the event button belongs to a signed-in user.
        storeLoggedInUser();
        // The button is added to the game's content view in the background rather than before this
        // call returns.
        GTLoginManager.showEventButton(game, EEventButtonPosition.TOP_LEFT);
        ViewGroup content = game.findViewById(android.R.id.content);
        // Polls up to 200 × 20 ms, about 4 s, until the last child of the content view is an
        // ExpandableSelector.
        for (int i = 0; i < 200 && !(content.getChildAt(content.getChildCount() - 1) instanceof ExpandableSelector); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ExpandableSelector button = (ExpandableSelector) content.getChildAt(content.getChildCount() - 1);
        // The last child is the toggle, so childCount − 1 counts the events: 4 children mean 3
        // events and the toggle.
        System.out.println("event button: " + (button.getChildCount() - 1) + " events and the toggle");
        // The toggle is tapped with a down and then an up event at (10, 10), so its touch handling
        // runs, not only its click listener.
        button.getChildAt(button.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.getChildAt(button.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("tapped, expanded: " + button.isExpanded());
        // The child just before the toggle is clicked as the first event.
        button.getChildAt(button.getChildCount() - 2).performClick();
        // The click started MainActivity through an Intent; building it here loads the event's
        // page.
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        System.out.println("first event's page: " + shadowOf((WebView) sdk.get().findViewById(R.id.webview)).getLastLoadedUrl());
        sdk.get().findViewById(R.id.close).performClick();
        // Destroys the event page's activity before the button is hidden.
        sdk.destroy();
        GTLoginManager.hideEventButton();
        // A null parent shows that hideEventButton took the view out of the content view.
        System.out.println("hidden: " + (button.getParent() == null));
    }
}
