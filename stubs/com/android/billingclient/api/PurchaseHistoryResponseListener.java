package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's callback of a purchase-history query. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
