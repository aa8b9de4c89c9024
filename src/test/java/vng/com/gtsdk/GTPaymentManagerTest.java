/*
 * Tests GTPaymentManager's purchase, verify retry, pre-registration reward and product list paths
 * against BillingClient and the test server. pay() hands a PaymentInfo to GTPaymentManager, which
 * starts MainActivity; the test builds that activity from the started intent. The SDK then shows
 * an alert whose OK ends the flow, after which the listener's line is in calls. BillingClient and
 * VerifyTask keep static state, so clearBilling resets them before every test. The helpers are
 * public static so other test classes can reuse them.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.adapter.BaseProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.adapter.ProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

public class GTPaymentManagerTest extends SdkTest {
    /**
     * The only SKU registered in clearBilling: 25990000000 micros in VND, that is 25990 VND, which
     * is the order amount asserted below.
     */
    public static final String GEM = "gem.pack";
    /**
     * Paths on the test server where the order and verify requests arrive; server.received reads
     * them back per path.
     */
    private static final String ORDER = "/fe/api/billingiap/createOrder";
    private static final String VERIFY = "/fe/api/billingiap/verifyPurchase";

    /** The Play Billing stand-in and VerifyTask keep their state in statics: each test starts with none. */
    @Before
    public void clearPayments() {
        clearBilling();
    }

    /** INIT, and a user logged in as the login stores it (a payment comes after login). */
    public static void initLoggedIn(SdkTest test) {
        test.init();
        storeUser();
    }

    public static void clearBilling() {
        // Empties BillingClient's static paid, owned and history collections by reflection, so no
        // purchase carries over from an earlier test.
        for (String state : new String[] {"paid", "owned", "history"}) {
            ((Collection<?>) ReflectionHelpers.getStaticField(BillingClient.class, state)).clear();
        }
        // Dropping VerifyTask's singleton discards any receipt still waiting for verify, which
        // would otherwise block paying for GEM again.
        ReflectionHelpers.setStaticField(VerifyTask.class, "instance", null);
        // Registers GEM at 25990000000 micros, which productList later reads as the price text VND
        // 25990.00.
        BillingClient.addSku(GEM, 25990000000L, "VND");
    }

    /** Waits for the SDK's alert and answers it with OK; its text. */
    public static String answerAlert(SdkTest test) throws InterruptedException {
        // Waits for the latest dialog to be showing, not just to exist, since a dismissed dialog
        // stays the latest until a new one is created.
        test.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String text = latestDialogText();
        clickInDialog("OK");
        return text;
    }

    private ActivityController<MainActivity> pay(String item) {
        // The amount 25990.0 reaches the order request as "25990"; the user id u42 is set
        // separately and sent as userID.
        PaymentInfo info = new PaymentInfo("s1", item, "tx1", "extra", 25990.0, "Gems");
        info.setUserID("u42");
        GTPaymentManager.pay(game, info, new PaymentListener() {
            public void onCancel() { calls.add("cancel"); }
            public void onFail(String message) { calls.add("fail " + message); }
            public void onProcessing() { calls.add("processing"); }
            public void onSuccess() { calls.add("success"); }
        });
        // GTPaymentManager only starts MainActivity on the game activity; building that activity
        // from the started intent is what runs the payment screens.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static List<Object> purchasesOwned(Activity activity) {
        // Queries the INAPP purchases still owned; after a verified purchase the list is empty.
        return new ArrayList<>(BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
    }

    @Test
    public void paidPurchaseIsVerified() throws Exception {
        initLoggedIn(this);
        // With a purchase set for GEM, the billing flow pays. Without one, as in unpaidFlowFails,
        // it ends with User cancel.
        BillingClient.setPurchase(GEM, false);
        ActivityController<MainActivity> sdk = pay(GEM);
        assertTrue(answerAlert(this).contains("Your payment was successful."));
        assertEquals(Arrays.asList("success"), calls);
        assertTrue(sdk.get().isFinishing());

        // the order number went through the billing flow into the receipt that was verified
        Map<String, String> order = server.received(ORDER).get(0).params();
        assertEquals("25990", order.get("amount"));
        assertEquals("u42", order.get("userID"));
        Map<String, String> verify = server.received(VERIFY).get(0).params();
        assertTrue(verify.get("receipt").contains("\"obfuscatedAccountId\":\"" + verify.get("orderNumber") + "\""));
        // A verified purchase is consumed, so nothing stays owned.
        assertTrue(purchasesOwned(game).isEmpty());
    }

    @Test
    public void unpaidFlowFails() throws Exception {
        initLoggedIn(this);
        ActivityController<MainActivity> sdk = pay(GEM);
        assertTrue(answerAlert(this).contains("User cancel"));
        assertEquals(Arrays.asList("fail User cancel"), calls);
        assertTrue(sdk.get().isFinishing());
        // Exactly one order was created, but verify never ran because nothing was paid.
        assertEquals(1, server.received(ORDER).size());
        assertTrue(server.received(VERIFY).isEmpty());

        // an unknown item ends before any order
        sdk.destroy();
        // unknown has no registered SKU, so the flow fails before creating an order. The order
        // count stays at one, and calls.get(1) holds this second failure.
        pay("unknown");
        answerAlert(this);
        assertEquals(1, server.received(ORDER).size());
        assertTrue(calls.get(1).startsWith("fail "));
    }

    @Test
    public void failedVerifyIsRetried() throws Exception {
        initLoggedIn(this);
        // the verify back end is out of reach for the first verify
        ReflectionHelpers.setStaticField(BasePaymentAdapter.class, "WALLET_URL", "https://billing.payments.example/fe/api/billingiap/down");
        BillingClient.setPurchase(GEM, false);
        ActivityController<MainActivity> sdk = pay(GEM);
        assertTrue(answerAlert(this).contains("Connection error."));
        assertEquals("fail Connection error. Please try again.", calls.remove(0));
        // Even though verify failed, the purchase is not left owned; the item is instead held as
        // unverified in VerifyTask.
        assertTrue(purchasesOwned(game).isEmpty());
        sdk.destroy();

        // while its receipt waits, the item can't be paid again
        pay(GEM);
        assertTrue(answerAlert(this).contains("will be checked again later"));
        // The blocked payment creates no second order and calls no listener; only the alert
        // reports it.
        assertEquals(1, server.received(ORDER).size());
        assertEquals(1, calls.size());

        ReflectionHelpers.setStaticField(BasePaymentAdapter.class, "WALLET_URL", "https://billing.payments.example/fe/api/billingiap/verifyPurchase");
        // Advancing the main looper by 30 seconds lets VerifyTask's retry run. await then polls
        // until GEM is no longer unverified.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> !VerifyTask.getInstance(null).isIteamHasNotVerified(GEM));
        // The retried verify carries the same query string as the failed one, so the same receipt
        // was sent again.
        assertEquals(server.received("/fe/api/billingiap/down").get(0).query, server.received(VERIFY).get(0).query);
    }

    @Test
    public void emptyClientKeyIsReported() {
        init();
        // An empty clientKey makes GTPaymentManager.init log an error rather than throw; the test
        // matches the exact message at ERROR level.
        GTSDK.shared.gameInfo.clientKey = "";
        GTPaymentManager.init();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && "Havent config clientKey payment".equals(log.msg)));
    }

    private void reward(RewardInfo info) throws InterruptedException {
        // The size is recorded before the call, so await returns once any of the three listener
        // methods has added its line.
        int before = calls.size();
        GTPaymentManager.verifyRewared(info, new VerifyRewardListener() {
            public void onFinishSuccess(String message) { calls.add("delivered " + message); }
            public void onFinishFailNonRetry(String message) { calls.add("refused " + message); }
            public void onFinishFailToRetry(String message) { calls.add("retry " + message); }
        });
        await(() -> calls.size() > before);
    }

    private boolean hasReward() {
        List<Boolean> has = new ArrayList<>();
        GTPaymentManager.checkItemReward(new CheckHasRewardListener() {
            public void onSuccess(boolean hasReward) { has.add(hasReward); }
            public void onError(String message) { calls.add("error " + message); }
        });
        // has.get(0) relies on onSuccess having run synchronously. If onError ran instead, or
        // nothing answered, get(0) throws IndexOutOfBoundsException.
        return has.get(0);
    }

    @Test
    public void preRegistrationReward() throws Exception {
        init();
        RewardInfo info = new RewardInfo("s1", "tx1", "");
        info.setUserID("u42");
        assertFalse(hasReward());
        reward(info);
        assertEquals("refused This item has no reward registered.", calls.get(0));

        // setPurchase(GEM, true) gives a reward item that hasReward reports until a delivery or a
        // refusal consumes it.
        BillingClient.setPurchase(GEM, true);
        assertTrue(hasReward());
        reward(info);
        assertEquals("delivered The reward gem.pack was delivered to u42.", calls.get(1));
        assertFalse(hasReward());

        // once a user: the next one is refused (-21) and consumed too
        BillingClient.setPurchase(GEM, true);
        reward(info);
        assertEquals("refused The reward gem.pack was already delivered to u42.", calls.get(2));
        assertFalse(hasReward());

        // another refusal keeps the item
        BillingClient.setPurchase(GEM, true);
        // A refusal for an empty user id keeps the item, unlike the already-delivered refusal
        // above.
        info.setUserID("");
        reward(info);
        assertEquals("refused No user to deliver gem.pack to.", calls.get(3));
        assertTrue(hasReward());

        // a refusal with no message in the answer, then no server
        info.setUserID("u43");
        // With another rewardSecrectKey, the server's refusal has no message, so the connection
        // error text is used. With the server stopped, the same text comes through
        // onFinishFailToRetry, and the item is kept in both cases.
        GTSDK.shared.gameInfo.rewardSecrectKey = "other";
        reward(info);
        assertEquals("refused Connection error. Please try again.", calls.get(4));
        server.stop();
        reward(info);
        assertEquals("retry Connection error. Please try again.", calls.get(5));
        assertTrue(hasReward());
    }

    @Test
    public void productList() throws Exception {
        init();
        List<List<SkuDetails>> lists = new ArrayList<>();
        ProductList.getProductList(game, Arrays.asList(GEM), lists::add);
        // the adapter's class name is a hidden string: its placeholder names no class, so the
        // request is dropped; the test goes on from ProductListAdapter, the class it stands for
        assertTrue(lists.isEmpty());
        // The adapter is created from the class name directly. The unknown SKU is left out of the
        // answer, so the list holds GEM alone, priced from its 25990000000 micros.
        BaseProductListAdapter adapter = BaseProductListAdapter.create(ProductListAdapter.class.getName());
        adapter.getProductList(game, Arrays.asList("unknown", GEM), lists::add);
        SkuDetails gem = lists.get(0).get(0);
        assertEquals(1, lists.get(0).size());
        assertEquals(Arrays.asList(GEM, "VND 25990.00", "25990000000", "VND"),
                Arrays.asList(gem.getSku(), gem.getPrice(), gem.getPriceMicros(), gem.getCurrency()));
        // A request that names only unknown SKUs still answers, with an empty list.
        adapter.getProductList(game, Arrays.asList("unknown"), lists::add);
        assertTrue(lists.get(1).isEmpty());
    }
}
