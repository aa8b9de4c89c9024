/*
 * Callback reporting that a customer support flow completed or failed with an Error.
 */
package vng.com.gtsdk.core.customersupport;

public interface CustomerSupportListener {
    void onComplete();
    void onError(Error error);
}
