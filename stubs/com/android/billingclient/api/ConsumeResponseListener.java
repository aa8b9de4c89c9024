package com.android.billingclient.api;

/** Stand-in for Play Billing's callback of a consume. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
