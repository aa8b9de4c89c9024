/*
 * No store is contacted, unlike Play Billing: the catalogue, paid items and purchases are static
 * fields shared by every client and never cleared, so they carry from one client, or test, to the
 * next.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing 3.x, which can't be had here (no store on this device). It
 * answers unpaid: nothing is bought, a purchase flow ends USER_CANCELED and there is no purchase
 * history. Only a test's own call to setPurchase pays for an item. The SKU query answers the
 * products of the catalogue that a test or host fills with addSku; an unknown sku is not
 * answered. Every answer comes at once, on the caller's thread.
 */
public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static int orders;
    private final PurchasesUpdatedListener listener;

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** Puts a product in the store's catalogue (a test or host fills it). */
    public static synchronized void addSku(String sku, long priceAmountMicros, String currency) {
        catalogue.put(sku, new SkuDetails(sku, priceAmountMicros, currency));
    }

    /**
     * Test only: pays for sku. A reward (granted outside the purchase flow, with no order id) is
     * owned at once; otherwise the next purchase flow for sku ends paid.
     */
    public static synchronized void setPurchase(String sku, boolean reward) {
        if (reward) {
            own(new Purchase(sku, "", UUID.randomUUID().toString(), ""));
        } else {
            paid.add(sku);
        }
    }

    private static void own(Purchase purchase) {
        owned.add(purchase);
        history.add(purchase);
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases, where Play Billing 3.x's
         * build throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
        }
        Log.d(TAG, "querySkuDetails " + params.skus + ": " + found.size() + " found");
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records;
        synchronized (BillingClient.class) {
            records = new ArrayList<PurchaseHistoryRecord>(history);
        }
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    consumed = owned.remove(purchase);
                    break;
                }
            }
        }
        Log.d(TAG, "consume " + params.purchaseToken + ": " + consumed);
        responseListener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    /** The flow ends at once: paid only when a test has called setPurchase for this sku. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (paid.remove(sku)) {
                purchase = new Purchase(sku, "GPA.stand-in." + (++orders), UUID.randomUUID().toString(), params.accountId);
                own(purchase);
            }
        }
        Log.d(TAG, "launchBillingFlow " + sku + " for " + params.accountId + ": " + (purchase == null ? "cancelled" : "paid"));
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        // Always OK, even when the flow ends unpaid; Play Billing's result here says only whether
        // the flow launched.
        return new BillingResult(BillingResponseCode.OK);
    }
}
