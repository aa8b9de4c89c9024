/*
 * Verification outcome used by VerifyTask, which drops a receipt from its retry queue when
 * onVerifyFail gets null.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

/**
 * Result of a receipt verification. A failure carries the receipt when it may be retried, and null
 * when it may not.
 */
public interface VerifyCallback {
    void onVerifySuccess();

    void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String message);
}
