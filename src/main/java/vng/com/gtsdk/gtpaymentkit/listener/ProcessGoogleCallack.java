/*
 * Purchase-flow result split three ways; only success carries the Play billing Purchase, and
 * failure carries an Error.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.Purchase;

/**
 * Outcome of the Google Play purchase flow.
 */
public interface ProcessGoogleCallack {
    void onCancel();

    void onFail(Error error);

    void onSuccess(Purchase purchase);
}
