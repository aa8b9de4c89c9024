package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;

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
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

/**
 * Does the game's part for the game SDK: creates the game's Activity, calls GTSDK.INIT and the
 * SDK's pages, and prints what came back. The SDK's back ends are the stand-in server, which the
 * setting vng.gtsdk.server points the SDK at.
 */
@RunWith(RobolectricTestRunner.class)
public class GTSDKHost {
    /** Each method is a game process of its own: the SDK starts afresh. */
    @Before
    public void newProcess() {
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
    }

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

    /** Pays for an item, unpaid and then paid, through GTPaymentManager and SO6Wallet. */
    @Test
    public void pay() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("vng.gtsdk.server", server.url(""));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions("s1016", "s1017");
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            public void onComplete() { System.out.println("INIT: onComplete"); }
            public void onFail(int code, String message) { System.out.println("INIT: onFail " + code + " " + message); }
        });
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // a payment follows a login: the user as the login stores it (under the placeholder keys)
        Utils.saveString("{\"s435\":\"u42s41x\",\"s436\":\"Player\",\"s438\":\"session\",\"s439\":1,\"s440\":0}", UserInfo.keyWithType(1));
        Utils.saveInt(1, "s40");
        BillingClient.addSku("gem.pack", 25990000000L, "VND");

        GTPaymentManager.pay(game, new PaymentInfo("s1", "gem.pack", "tx1", "", 25990.0, "Gems"), new PaymentListener() {
            public void onCancel() { System.out.println("pay: onCancel"); }
            public void onFail(String message) { System.out.println("pay: onFail " + message); }
            public void onProcessing() { System.out.println("pay: onProcessing"); }
            public void onSuccess() { System.out.println("pay: onSuccess"); }
        });
        answerAlert(game);

        // the store stand-in answers unpaid: the wallet hears of the failure
        SO6Wallet.initialize(new SO6WalletListener() {
            public void onWalletSuccess() { System.out.println("SO6Wallet: onWalletSuccess"); }
            public void onWalletFailure() { System.out.println("SO6Wallet: onWalletFailure"); }
            public void onWalletProcessing() { System.out.println("SO6Wallet: onWalletProcessing"); }
            public void onWalletCancelled() { System.out.println("SO6Wallet: onWalletCancelled"); }
        }, false);
        SO6Wallet.show(game, "u42", "s1", "25990", "gem.pack", "Gems", "tx2", "");
        answerAlert(game);
        System.out.println("orders: " + server.received("/fe/api/billingiap/createOrder").size()
                + ", receipts verified: " + server.received("/fe/api/billingiap/verifyPurchase").size());
        server.stop();
    }

    /** Starts the SDK activity that the payment asked for, prints its alert and presses OK. */
    private static void answerAlert(Activity game) throws InterruptedException {
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        System.out.println("alert: " + ((TextView) alert.findViewById(R.id.lblMessage)).getText());
        ((ViewGroup) alert.findViewById(R.id.viewButton)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sdk.destroy();
    }
}
