/*
 * Runs the wallet's show flow through the SDK's MainActivity with a logged-in user and the billing
 * helpers from GTPaymentManagerTest. Each payment outcome must reach the listener given to
 * initialize. An amount that is not a number throws before any activity starts. The unpaid
 * purchase is reported as a failure, then the paid one as success, in that order in calls.
 */
package vn.com.quadeno.so6wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import vng.com.gtsdk.GTPaymentManagerTest;
import vng.com.gtsdk.SdkTest;
import vng.com.gtsdk.core.MainActivity;

public class SO6WalletTest extends SdkTest {
    private void show(String amount) {
        // Every argument except the amount is fixed, and the amount string is parsed as a number.
        SO6Wallet.show(game, "u42", "s1", amount, GTPaymentManagerTest.GEM, "Gems", "tx1", "");
    }

    @Test
    public void eachOutcomeReachesTheWalletListener() throws Exception {
        GTPaymentManagerTest.clearBilling();
        GTPaymentManagerTest.initLoggedIn(this);
        SO6Wallet.initialize(new SO6WalletListener() {
            public void onWalletSuccess() { calls.add("success"); }
            public void onWalletFailure() { calls.add("failure"); }
            public void onWalletProcessing() { calls.add("processing"); }
            public void onWalletCancelled() { calls.add("cancelled"); }
        }, false);

        // The throw comes before any activity is started, so none is waiting.
        assertThrows(NumberFormatException.class, () -> show("ten"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // unpaid: the cancelled billing flow ends in the failure, as PaymentAdapter routes it
        show("25990");
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        GTPaymentManagerTest.answerAlert(this);
        sdk.destroy();
        // The second flow runs with the purchase state changed by setPurchase, which separates its
        // outcome from the first.
        BillingClient.setPurchase(GTPaymentManagerTest.GEM, false);
        show("25990");
        Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        GTPaymentManagerTest.answerAlert(this);
        // The order shows the first flow was reported before the second.
        assertEquals(Arrays.asList("failure", "success"), calls);
    }
}
