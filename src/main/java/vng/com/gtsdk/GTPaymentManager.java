/*
 * Entry point the game calls for purchases and reward checks, with every call routed to one
 * payment adapter that BasePaymentAdapter.create builds from a class name. The adapter is held by
 * the single shared instance and created lazily on first use when init was not called. pay sets
 * the current activity and starts the payment only once MainActivity is ready, and activity
 * results come back through the shared instance's onActivityResult.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

/**
 * Payment and reward entry points. The payment adapter is loaded by class name, as ProductList
 * loads its adapter, and one instance serves every later call.
 */
public class GTPaymentManager {
    private static final String PAYMENT_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";

    /**
     * Set when the class loads, so MainActivity can forward results before init() has run.
     */
    public static GTPaymentManager shared = new GTPaymentManager();
    /**
     * null until creation succeeds; getAdapter tries again each time while it stays null.
     */
    private BasePaymentAdapter adapter;

    /**
     * PaymentAdapter reads GTSDK.shared.gameInfo when it loads, so GTSDK must be set up first.
     */
    public static void init() {
        // Calling init again replaces any existing adapter with a new one.
        shared.adapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
    }

    /**
     * Opens the SDK activity and starts the payment there. With no adapter the payment is dropped
     * and the listener is never called, as ProductList drops a request; a null adapter is created
     * again on the next call.
     */
    public static void pay(Activity activity, final PaymentInfo paymentInfo, final PaymentListener listener) {
        final BasePaymentAdapter adapter = shared.getAdapter();
        if (adapter != null) {
            // Set before MainActivity.show, so the SDK helpers that go through Utils.getActivity
            // see the paying activity.
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    // Started from onReady rather than directly, so the SDK activity is shown
                    // first and the adapter starts after it.
                    adapter.start(paymentInfo, listener);
                }
            });
        }
    }

    public static void checkItemReward(CheckHasRewardListener listener) {
        BasePaymentAdapter adapter = shared.getAdapter();
        if (adapter != null) {
            // Without an adapter the listener is never called.
            adapter.checkItemReward(listener);
        }
    }

    public static void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener) {
        BasePaymentAdapter adapter = shared.getAdapter();
        if (adapter != null) {
            // Without an adapter the listener is never called.
            adapter.verifyRewared(rewardInfo, listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the field rather than getAdapter, so a result that arrives with no adapter is
        // dropped instead of creating one.
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private BasePaymentAdapter getAdapter() {
        if (adapter == null) {
            init();
        }
        return adapter;
    }
}
