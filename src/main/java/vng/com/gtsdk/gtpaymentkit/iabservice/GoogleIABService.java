/*
 * Wraps the Google Play Billing client to set up, buy and consume one in-app item named by a
 * PaymentInfo. startSetup stores the PaymentInfo and init callback, connects, then looks up that
 * single SKU's details. Before reporting setup, it consumes any earlier purchase of that SKU found
 * in purchase history. startGGProcess then launches the purchase flow, and the billing library
 * returns the outcome to onPurchasesUpdated, which consumes each completed matching purchase and
 * reports it to the process callback. Every async callback checks billingClient first, so after
 * destroy nulls it they do nothing further or report failure.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

public class GoogleIABService implements PurchasesUpdatedListener {

    public static final int RC_REQUEST = 40001; // Some sort of request code (arbitrary).

    /**
     * Created by init and set back to null by destroy; the listeners treat null as "disposed" and
     * stop.
     */
    private BillingClient billingClient;
    /**
     * SKU details for paymentInfo's item, chosen by handleSkuDetail and passed to onInitSuccess.
     */
    private SkuDetails mSkuDetails = null;
    /**
     * Keeps its old value, null at first, when a details query returns a null list, so
     * handleSkuDetail then reports failure.
     */
    private List<SkuDetails> mSkuDetailsList = null;
    private static final String TAG = "GoogleIAPService: ";
    private GoogleInappInitCallback initCallback;
    private ProcessGoogleCallack callack;
    private QueryRewardItemListener queryRewardItemListener;
    /**
     * Set by startSetup; getPurchase, getSkuDetails and onPurchasesUpdated all match SKUs against
     * its item ID, so startSetup must run before them.
     */
    private PaymentInfo paymentInfo;


    /**
     * Second step of setup, running after querySkuDetailsAsync finishes; it caches the details and
     * then checks purchase history before handleSkuDetail reports the result.
     */
    SkuDetailsResponseListener mGotInventoryListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            Utils.printLog(TAG + "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingClient == null) {
                // The billing client was destroyed while the query was running, so setup is
                // reported as failed.
                initCallback.onInitFail(new Error("Query inventory fail"));
                return;
            }

            if (result == null) {
                initCallback.onInitFail(new Error("Connection fail, please check you connect"));
                Utils.printLog(TAG + "Failed to query inventory: " + String.valueOf(billingClient));
                return;
            } else {
                if (skuDetailsList != null) {
                    mSkuDetailsList = skuDetailsList;
                    Log.i(TAG, "Query inventory was successful: " + String.valueOf(mSkuDetailsList));
                }

                // Re-check if can consume item old
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A matching history record means the item was bought before, so it is
                            // consumed first to make it purchasable again;
                            // mConsumeFinishedListener then finishes setup.
                            PurchaseHistoryRecord item = getPurchase(purchasesList);
                            if (item != null) {
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(item.getPurchaseToken())
                                                .build();
                                billingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
                            } else {
                                handleSkuDetail(mSkuDetailsList);
                            }
                        } else {
                            // A failed history query does not block setup; it goes on with
                            // whatever details were cached.
                            handleSkuDetail(mSkuDetailsList);
                        }
                    }
                });
            }
        }
    };

    // Callback for when a consumption is finished
    ConsumeResponseListener mConsumeFinishedListener =
            new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    Utils.printLog("GoogleIAPService: Consumption finished. billingResult: " + result + ", purchaseToken: " + purchaseToken + ", errorCode: " + result.getResponseCode());
                    // After destroy, initCallback gets no result at all from this path.
                    if (billingClient != null) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handleSkuDetail(mSkuDetailsList);
                        } else {
                            handleSkuDetail(mSkuDetailsList);
                            Utils.printLog("GoogleIAPService: Error code: " + result.getResponseCode() + " Error while consuming: " + result);
                        }
                        Utils.printLog("GoogleIAPService: End consumption flow.");
                    }
                }
            };

    /**
     * Builds the client against the activity from Utils, with this object as the purchases
     * listener and pending purchases enabled. It then connects asynchronously and reports the
     * outcome through serviceInitListener.
     */
    public void init(final GoogelServiceInitListener serviceInitListener) {
        Utils.printLog(TAG + "initmIapHelper");
        billingClient = BillingClient.newBuilder(Utils.getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                Utils.printLog(TAG + "Setup finished.");
                // Any non-OK setup code is reported with the localized "not signed in to Google
                // Play" message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    String errorMess = Utils.getString(R.string.mess_not_sign_in_GGPlay);
                    Utils.printLog(TAG + "Problem setting up in-app billing: " + errorMess);
                    serviceInitListener.onError(errorMess);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingClient == null) {
                    Utils.printLog(TAG + "billingClient == null");
                    serviceInitListener.onError("billingClient == null");
                    return;
                }
                serviceInitListener.onSuccess();
            }

            // This can also fire after a successful setup, so the same listener may get onError
            // later.
            public void onBillingServiceDisconnected() {
                serviceInitListener.onError("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Entry point for setup. On connection it queries details for a list holding only
     * paymentInfo's item ID, and the chain continues in mGotInventoryListener.
     */
    public void startSetup(final PaymentInfo paymentInfo, GoogleInappInitCallback initCallback) {
        this.initCallback = initCallback;
        this.paymentInfo = paymentInfo;
        init(new GoogelServiceInitListener() {
            @Override
            public void onSuccess() {
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Utils.printLog(TAG + "Starting setup.");
                Utils.printLog(TAG + "Setup successful. Querying inventory.");
                List<String> listItemID = new ArrayList<>();
                listItemID.add(GoogleIABService.this.paymentInfo.getItemID());
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(listItemID).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), mGotInventoryListener);
            }

            @Override
            public void onError(String mess) {
                // Connection errors reach initCallback as onInitFail carrying the listener's
                // message.
                GoogleIABService.this.initCallback.onInitFail(new Error(mess));
            }
        });

    }

    /**
     * The callback must be set here before the purchase flow starts, because onPurchasesUpdated
     * reports through it.
     */
    public void startGGProcess(SkuDetails skuDetails, OrderEntity orderItem, ProcessGoogleCallack callack) {
        this.callack = callack;
        launchPurchaseFlow(skuDetails, orderItem);
    }

    public void launchPurchaseFlow(SkuDetails skuDetail, OrderEntity orderItem) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .setObfuscatedAccountId(String.valueOf(orderItem.orderNumber))
                .build();
        billingClient.launchBillingFlow(Utils.getActivity(), billingFlowParams);
    }

    /**
     * Consumes a purchase for callers outside setup.
     */
    public void consumeAsync(Purchase purchase, ConsumeResponseListener mConsumeFinishedListener) {
        if (billingClient != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
        } else {
            // With no client, the listener is still called at once with a new BillingResult and a
            // null token, so the caller always gets a callback.
            mConsumeFinishedListener.onConsumeResponse(new BillingResult(), null);
        }
    }

    /**
     * Calls queryPurchases synchronously on the caller's thread. It picks the first purchased
     * INAPP item whose order ID and developer payload are both empty, and reports onQuerySuccess
     * with null when none matches.
     */
    public void queryRewardItem(QueryRewardItemListener queryRewardItemListener) {
        if (billingClient != null) {
            Purchase rewardItem = null;
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchaseArray = result.getPurchasesList();
            for (Purchase purchase : purchaseArray) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getOrderId().isEmpty() && purchase.getDeveloperPayload().isEmpty()) {
                    rewardItem = purchase;
                    break;
                }
            }
            queryRewardItemListener.onQuerySuccess(rewardItem);
        } else {
            queryRewardItemListener.onQueryFail(new Error("Connection fail, please check you connect"));
        }
    }

    /**
     * Last step of setup: reports success with the details matching paymentInfo's item, or failure
     * when the list is null or has no match.
     */
    private void handleSkuDetail(List<SkuDetails> skuDetailsList) {
        mSkuDetails = getSkuDetails(skuDetailsList);
        if (mSkuDetails == null) {
            initCallback.onInitFail(new Error("Vật phẩm chưa được đăng ký với Google In-app Billing"));
        } else {
            initCallback.onInitSuccess(mSkuDetails);
        }
    }

    /**
     * Returns the first history record whose SKU equals paymentInfo's item ID, or null for a null
     * or empty list or no match.
     */
    private PurchaseHistoryRecord getPurchase(List<PurchaseHistoryRecord> purchases) {
        if (purchases == null || purchases.size() <= 0) return null;
        for (PurchaseHistoryRecord item : purchases) {
            if (item.getSku().equals(paymentInfo.getItemID()))
                return item;
        }
        return null;
    }


    /**
     * Linear search for paymentInfo's SKU; returns null for a null list or when nothing matches.
     */
    private SkuDetails getSkuDetails(List<SkuDetails> skuDetailsList) {
        SkuDetails sku = null;
        if (skuDetailsList == null) return null;
        for (SkuDetails item : skuDetailsList) {
            if (item.getSku().equals(paymentInfo.getItemID())) {
                sku = item;

                break;
            }
        }
        return sku;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The log text falls back to empty strings so a null result or list can still be logged.
        String billingResultStr = "";
        String purchaseStr = "";
        if (billingResult != null)
            billingResultStr = billingResult.toString();
        if (purchases != null)
            purchaseStr = TextUtils.join(", ", purchases);
        Utils.printLog(TAG + "Purchase finished: " + billingResultStr + ", purchase: " + purchaseStr);
        if (billingClient != null) {
            // Dung giao dich
            if (billingResult.getResponseCode() == 1) {
                callack.onCancel();
            }
//        Duplicated item
            else if (billingResult.getResponseCode() == 7) {
                Utils.printLog(TAG + "Item already owner");
                callack.onFail(new Error("Please check your internet connection"));
            } else {
                // Every other code, OK or not, lands here, and only the presence of a purchase
                // list decides the outcome.
                if (purchases == null) {
                    callack.onFail(new Error("Product is not available for purchase "));
                } else {
                    Utils.printLog(TAG + "Purchase successful.");
                    // Purchases for other SKUs are skipped without any callback.
                    for (Purchase item : purchases) {
                        if (item.getSku().equals(paymentInfo.getItemID())) {
                            // A pending purchase is reported as a failure and skipped, so it is
                            // not consumed.
                            if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                Utils.printLog(TAG + "Purchase is not completed, state: " + item.getPurchaseState());
                                callack.onFail(new Error("Purchase is pending"));
                                continue;
                            }
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(item.getPurchaseToken())
                                            .build();

                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                    Utils.printLog(TAG + "onConsumeFinished successful.");
                                }
                            };
                            // Consumption runs asynchronously, and its listener only logs.
                            // onSuccess is sent right away without waiting for it, once per
                            // matching completed purchase.
                            billingClient.consumeAsync(consumeParams, listener);
                            callack.onSuccess(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the connection and nulls the client, so callbacks still in flight see null and stop.
     */
    public void destroy() {
        Utils.printLog(TAG + "Destroying helper.");
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Lets init report whether the billing connection came up; onError gets a readable reason.
     */
    public interface GoogelServiceInitListener {
        void onSuccess();

        void onError(String mess);
    }
}
