/*
 * Three outcomes of a reward delivery, splitting failures by whether trying again could still
 * succeed.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Outcome of a reward delivery, with the message to show.
 */
public interface VerifyRewardListener {
    void onFinishSuccess(String message);

    void onFinishFailNonRetry(String message);

    void onFinishFailToRetry(String message);
}
