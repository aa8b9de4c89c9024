/*
 * Billing-setup outcome: success hands over the Play billing library's SkuDetails, and failure
 * passes an Error object.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.SkuDetails;

/**
 * Result of the billing setup: the Google Play details of the item to buy.
 */
public interface GoogleInappInitCallback {
    void onInitSuccess(SkuDetails skuDetails);

    void onInitFail(Error error);
}
