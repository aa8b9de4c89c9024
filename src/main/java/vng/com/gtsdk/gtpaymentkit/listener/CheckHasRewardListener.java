/*
 * Two-way callback: a boolean when the check finished, otherwise an error message.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Whether a pre-registration reward item is held, or why that could not be checked.
 */
public interface CheckHasRewardListener {
    void onSuccess(boolean hasReward);

    void onError(String message);
}
