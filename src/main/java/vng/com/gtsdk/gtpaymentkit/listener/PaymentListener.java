/*
 * Four payment end states; only onFail carries detail, as a message, and the others carry nothing.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Outcome of one payment: exactly one of these is called when the payment ends.
 */
public interface PaymentListener {
    void onCancel();

    void onFail(String message);

    void onProcessing();

    void onSuccess();
}
