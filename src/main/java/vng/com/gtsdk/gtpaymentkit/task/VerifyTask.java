/*
 * Keeps a main-thread Handler loop running only while receipts wait. scheduleNext posts one
 * delayed round when the task is started, no round is posted yet and the queue is non-empty. Each
 * round clears the scheduled flag, sends every receipt to verification, then reschedules; the
 * callbacks remove receipts, so the loop stops by itself once the queue empties. Receipts may be
 * queued before start() and wait until start() posts the first round.
 */
package vng.com.gtsdk.gtpaymentkit.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

/**
 * Retry queue for receipts whose verification failed. Once started, it posts every queued receipt
 * again through the adapter's verifyProcess each VERIFY_PERIOD, while receipts wait. A receipt
 * leaves the queue when it is verified, when the server refuses it for good (no receipt in the
 * failure), or after MAX_RETRY failed retries.
 */
public class VerifyTask {

    private static final String TAG = "GTVerifyTask";
    /**
     * Delay between rounds in milliseconds, that is 30 seconds.
     */
    private static final long VERIFY_PERIOD = 30000;
    /**
     * Compared with the receipt's count after each failed retry.
     */
    private static final int MAX_RETRY = 5;

    private static VerifyTask instance = null;

    private PaymentAdapter paymentAdapter;
    // Verify answers may arrive on another thread than the rounds.
    private CopyOnWriteArrayList<ReceiptVerifyInfo> receipts = new CopyOnWriteArrayList<>();
    /**
     * Rounds run on the main thread, whichever thread called start or addPurchase.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isStarted = false;
    /**
     * True while a round is posted and has not yet run; it keeps addPurchase and the end of each
     * round from posting a second loop.
     */
    private boolean isScheduled = false;

    private Runnable verifyRound = new Runnable() {
        @Override
        public void run() {
            synchronized (VerifyTask.this) {
                // Cleared before the loop so that the scheduleNext at the end of this round can
                // post the next one.
                isScheduled = false;
            }
            // A CopyOnWriteArrayList iterates a snapshot, so callbacks that remove receipts during
            // the loop don't disturb it.
            for (ReceiptVerifyInfo receiptVerifyInfo : receipts) {
                verify(receiptVerifyInfo);
            }
            // Decided on the queue as it is now; pending answers may still empty it, and then the
            // next round verifies nothing and posts no further round.
            scheduleNext();
        }
    };

    private VerifyTask(PaymentAdapter paymentAdapter) {
        this.paymentAdapter = paymentAdapter;
    }

    /**
     * The adapter given on the first call does every later verification.
     */
    public static synchronized VerifyTask getInstance(PaymentAdapter paymentAdapter) {
        if (instance == null) {
            instance = new VerifyTask(paymentAdapter);
        }
        return instance;
    }

    public void start() {
        isStarted = true;
        scheduleNext();
    }

    /**
     * True when any queued receipt has this SKU, meaning a purchase of it still waits for
     * verification.
     */
    public boolean isIteamHasNotVerified(String itemID) {
        for (ReceiptVerifyInfo receiptVerifyInfo : receipts) {
            // A null itemID never matches, since String.equals(null) is false.
            if (receiptVerifyInfo.getSkuID().equals(itemID)) {
                return true;
            }
        }
        return false;
    }

    public void addPurchase(ReceiptVerifyInfo receiptVerifyInfo) {
        // Only queued here, with no verify now; its first attempt comes one period later.
        receipts.add(receiptVerifyInfo);
        // Does nothing before start() or while a round is already posted.
        scheduleNext();
    }

    private synchronized void scheduleNext() {
        if (isStarted && !isScheduled && !receipts.isEmpty()) {
            isScheduled = true;
            handler.postDelayed(verifyRound, VERIFY_PERIOD);
        }
    }

    private void verify(final ReceiptVerifyInfo receiptVerifyInfo) {
        paymentAdapter.verifyProcess(receiptVerifyInfo, new VerifyCallback() {
            @Override
            public void onVerifySuccess() {
                Log.d(TAG, "Verified " + receiptVerifyInfo.getSkuID());
                // Removal compares by equals, which ReceiptVerifyInfo doesn't override, so only
                // this very object is removed.
                receipts.remove(receiptVerifyInfo);
            }

            @Override
            public void onVerifyFail(ReceiptVerifyInfo info, String message) {
                Log.d(TAG, "Verify " + receiptVerifyInfo.getSkuID() + " failed: " + message);
                // The count is kept on the queued receipt; info matters only by being null, which
                // means the server refused the receipt for good.
                receiptVerifyInfo.update();
                // Example: a receipt at count 3 fails again, update makes it 4, still under 5, so
                // it stays for the next round; one more failure makes 5 and drops it.
                if (info == null || receiptVerifyInfo.getCountVerified() >= MAX_RETRY) {
                    receipts.remove(receiptVerifyInfo);
                }
            }
        });
    }
}
