package com.android.billingclient.api;

/** Stand-in for Play Billing's result of a call: its response code (OK unless given). */
public class BillingResult {
    private final int responseCode;

    public BillingResult() {
        this(BillingClient.BillingResponseCode.OK);
    }

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only a response code is kept, unlike Play Billing's BillingResult, which also carries a
     * debug message.
     */
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
