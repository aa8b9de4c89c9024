/*
 * Reward lookup result; callers must null-check the purchase on success, while a failed lookup
 * gives an Error.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.Purchase;

/**
 * Result of the reward item query: the reward purchase, or null when there is none.
 */
public interface QueryRewardItemListener {
    void onQuerySuccess(Purchase purchase);

    void onQueryFail(Error error);
}
