/*
 * Single callback with no error path; it takes the SDK's own SkuDetails model, not the billing
 * library's.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import java.util.List;

import vng.com.gtsdk.core.model.SkuDetails;

/**
 * Receives the store's product details; a failed query gives an empty list.
 */
public interface ProductListListener {
    void onFinished(List<SkuDetails> skuDetails);
}
