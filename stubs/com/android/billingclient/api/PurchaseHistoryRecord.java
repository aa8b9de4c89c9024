package com.android.billingclient.api;

/** Stand-in for Play Billing's record of a purchase made: the product and the purchase token. */
public class PurchaseHistoryRecord {
    /**
     * Holds only the product and token; Play Billing's record also carries the purchase time,
     * signature and original JSON.
     */
    private final String sku;
    private final String purchaseToken;

    PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
