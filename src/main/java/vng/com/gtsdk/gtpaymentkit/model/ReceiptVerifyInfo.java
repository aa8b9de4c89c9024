/*
 * Wraps the signed parameter map of one receipt with a count of verify attempts, which VerifyTask
 * uses to decide when to give up.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Signed verify parameters of one receipt. countVerified is -1 until the receipt is first queued;
 * update() counts each time it is queued or retried.
 */
public class ReceiptVerifyInfo {
    private HashMap<String, String> receiptParams;
    private int countVerified = -1;

    public ReceiptVerifyInfo(HashMap<String, String> receiptParams) {
        this.receiptParams = receiptParams;
    }

    /**
     * Returns the stored map itself, so changes made through it reach this receipt.
     */
    public Map<String, String> getReceiptParams() {
        return receiptParams;
    }

    public int getCountVerified() {
        return countVerified;
    }

    public String getSkuID() {
        return receiptParams.get("productID");
    }

    public void update() {
        // Each call adds one; VerifyTask compares the result with its MAX_RETRY after every failed
        // retry.
        countVerified++;
    }
}
