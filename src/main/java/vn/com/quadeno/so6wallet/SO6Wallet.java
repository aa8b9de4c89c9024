/*
 * Builds a PaymentInfo from the string arguments of show, hands it to GTPaymentManager.pay, and
 * forwards each payment outcome to the static listener stored by initialize. initialize must run
 * before show, because every callback calls m_listener.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class SO6Wallet
{
    /**
     * One listener is shared by all show calls. A later initialize replaces it, so callbacks from
     * an earlier payment still in flight go to the newer listener.
     */
    public static SO6WalletListener m_listener = null;

    /**
     * Only the listener is stored; allowBypassSO6Wallet is accepted but not read here.
     */
    public static void initialize(SO6WalletListener listener, boolean allowBypassSO6Wallet)
    {
        m_listener = listener;
    }

    /**
     * All details travel as strings, and only amount is converted, to a Double.
     */
    public static void show(Activity activity,
                            String userId,
                            String serverId,
                            String amount,
                            String itemId,
                            String itemDisplayName,
                            String appTransId,
                            String addInfo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setUserID(userId);
        paymentInfo.setServerID(serverId);
        paymentInfo.setAddInfo(addInfo);
        // Double.valueOf parses "12.5" to 12.5. A non-numeric amount throws NumberFormatException
        // and a null one throws NullPointerException, both before GTPaymentManager.pay is reached.
        paymentInfo.setAmount(Double.valueOf(amount));
        paymentInfo.setAppTransID(appTransId);
        paymentInfo.setItemID(itemId);
        paymentInfo.setItemDisplayName(itemDisplayName);

        // Each of the four PaymentListener callbacks maps to exactly one SO6WalletListener method.
        GTPaymentManager.pay(activity, paymentInfo, new PaymentListener() {
            @Override
            public void onCancel() {
                m_listener.onWalletCancelled();
            }

            @Override
            public void onFail(String message) {
                // The failure message is dropped; the listener only learns that the payment failed.
                m_listener.onWalletFailure();
            }

            @Override
            public void onProcessing() {
                m_listener.onWalletProcessing();
            }

            @Override
            public void onSuccess() {
                m_listener.onWalletSuccess();
            }
        });
    }
}
