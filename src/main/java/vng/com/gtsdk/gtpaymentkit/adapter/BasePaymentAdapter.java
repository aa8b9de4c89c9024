/*
 * Shared base for payment adapters: create builds a concrete adapter from a class name by
 * reflection, start stores the payment request and listener and marks the adapter busy, and
 * subclasses report the outcome through four protected completion methods. Reward checking and
 * reward verification are left to subclasses. The verify endpoint URL sits in one static field
 * shared by every adapter.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import encoded.strings.StringLookup;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public abstract class  BasePaymentAdapter {


    protected static final int ZALO_FORM_SHOW  = 2;
    protected static final int POPUP_SHOW = 1;
    protected static final int ORDER_SUCCESS = 3;
    private static String WALLET_URL = null;

    protected PaymentListener listener;
    protected PaymentInfo paymentInfo;

    /**
     * Every completion method below clears this flag again, onProcessing included.
     */
    public Boolean isProcessing = false;

    public abstract void checkItemReward(CheckHasRewardListener listener);
    public abstract void verifyRewared(final RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener);

    /**
     * The class needs a public no-argument constructor. If the class is missing, the constructor
     * fails or the class is not a BasePaymentAdapter, the exception is caught and null is
     * returned.
     */
    public static BasePaymentAdapter create (String className) {
        BasePaymentAdapter object = null;
        try {
            Class<?> adapterClass = Class.forName(className);
            Constructor constructor = adapterClass.getConstructor();
            constructor.setAccessible(true);
            object = (BasePaymentAdapter) constructor.newInstance();
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Built on the first call from two looked-up pieces placed around the game ID, then cached;
     * because the field is static, setWalletUrl on any instance changes it for every adapter.
     */
    public final static String getWalletRoot() {
        if (WALLET_URL == null) {
            WALLET_URL = StringLookup.lookup(971) + GTSDK.shared.gameInfo.gameID + StringLookup.lookup(972);
        }
        return WALLET_URL;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    /**
     * Each completion method uses the listener stored by start, so start must have run first;
     * after notifying the listener it calls close on the shared SDK object.
     */
    protected void onCancel() {
        this.isProcessing = false;
        listener.onCancel();
        GTSDK.shared.close();
    }

    protected void onFail(String message) {
        this.isProcessing = false;
        listener.onFail(message);
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        this.isProcessing = false;
        listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onSuccess() {
        this.isProcessing = false;
        listener.onSuccess();
        GTSDK.shared.close();
    }

    public void setWalletUrl(String url) {
        WALLET_URL = url;
    }

    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        MainActivity.currentActivity.showHub();
        this.isProcessing = true;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }
}
