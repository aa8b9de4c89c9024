package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's callback of a SKU query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
