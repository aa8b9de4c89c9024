package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Stand-in for Play Billing's purchase, made only by BillingClient (a flow that a test paid for,
 * or a test's reward). Its signature is the Base64 SHA-256 digest of its original JSON.
 */
public class Purchase extends PurchaseHistoryRecord {
    private final String orderId;
    private final String accountId;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    Purchase(String sku, String orderId, String purchaseToken, String accountId) {
        super(sku, purchaseToken);
        this.orderId = orderId;
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Always PURCHASED, where a Play Billing purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOriginalJson() {
        return "{\"orderId\":" + JSONObject.quote(orderId) + ",\"productId\":" + JSONObject.quote(getSku())
                + ",\"purchaseToken\":" + JSONObject.quote(getPurchaseToken()) + ",\"purchaseState\":" + getPurchaseState()
                + ",\"obfuscatedAccountId\":" + JSONObject.quote(accountId) + "}";
    }

    /**
     * In Play Billing this is Google Play's RSA signature of the JSON. This digest will not verify
     * against an app's public key.
     */
    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getOriginalJson();
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
