/*
 * Runs an in-app purchase through the Google Play Billing client against a billing backend, and
 * delivers pre-registration rewards. A purchase goes start → GoogleIABService setup →
 * onInitSuccess, which creates a server order and then launches the store flow. The resulting
 * Purchase is posted with a signed parameter set to the verify URL, and the caller's
 * PaymentListener hears the outcome only after the user dismisses an alert. Receipts whose
 * verification returned a non-positive code or an error go to the VerifyTask singleton, and start
 * refuses an item that still has such a receipt pending. The reward path queries the store for a
 * reward purchase, posts it to a reward endpoint under a separate signature, and consumes it for
 * some return codes.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.NativeKeys;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.iabservice.GoogleIABService;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

/**
 * This class is its own callback for verification, the store purchase flow and billing setup, so
 * several methods share names with base methods: onSuccess() and onFail(String) are the base
 * completions, while onSuccess(Purchase) and onFail(Error) come from the store flow.
 */
public class PaymentAdapter extends BasePaymentAdapter implements VerifyCallback, ProcessGoogleCallack, GoogleInappInitCallback {


    private static final String TAG = "GTPaymentAdapter";
    private static final String PAYMENT_VERSION = "1.0.0";
    /**
     * Sent as paymentGatewayID in both the create-order request and the verify request.
     */
    private static final String PAYMENT_GATEWAY_ID = "5";
    private static final String PAYMENT_PARTNER_ID = "google";
    private static final String PMC_ID = "playstore";
    private static final String PROVIDER_ID = "playstore";

    /**
     * Built when the class initializes, from the lower-cased game ID, so GTSDK.shared.gameInfo
     * must already be filled in before this class is first touched.
     */
    private static final String URL_REWARD_REGISTRATION = "https://api.rewards.example/v1.0/"+ GTSDK.shared.gameInfo.gameID.toLowerCase()
            + "/pre-registration-reward/deliveryPackage/";


    /**
     * skuDetails is set in onInitSuccess, and mOrderEntity is set once the order exists.
     * verifyReciept reads both, which works because the store flow starts only after both are set.
     */
    private SkuDetails skuDetails;
    private OrderEntity mOrderEntity;
    /**
     * Replaced by start and by queryRewardItem; the success and failure handlers destroy it but
     * leave the field non-null.
     */
    private GoogleIABService googleIABService;



    public PaymentAdapter() {

        // An empty clientKey goes to Utils.throwException, and the wallet URL and VerifyTask setup
        // are skipped.
        if (GTSDK.shared.gameInfo.clientKey.isEmpty()) {
            Utils.throwException(new Exception("Havent config clientKey payment"));
        } else {
            // Replaces the lazily built wallet URL in the shared static field, so verifyProcess
            // posts here. The VerifyTask singleton is then started with this adapter as its
            // callback.
            this.setWalletUrl("https://billing.payments.example/fe/api/billingiap/verifyPurchase");
            VerifyTask.getInstance(this).start();
        }
    }



    @Override
    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        // super.start shows the hub, marks the adapter busy and stores paymentInfo and listener,
        // which every later step reads.
        super.start(paymentInfo, listener);

        //init GooleIabhelper service
        boolean isHasProcessVerify = VerifyTask.getInstance(this).isIteamHasNotVerified(paymentInfo.getItemID());


        // If VerifyTask still holds an unverified receipt for this item, the item is refused
        // through handleOnFail before any store setup. Otherwise a fresh service is set up, and it
        // answers through onInitSuccess or onInitFail.
        if (!isHasProcessVerify) {
            this.googleIABService = new GoogleIABService();
            this.googleIABService.startSetup(paymentInfo, this);
        } else {
            handleOnFail(Utils.getString(R.string.mess_process_verify_dont_success));
        }

    }


    // verify item
    private void onHandlePurchase(Purchase purchase) {
        verifyReciept(purchase);
    }

    /**
     * Sorts keys in natural String order and joins the values with no separator. For {ts=5,
     * clientKey=k, amount=10} the keys sort as amount, clientKey, ts, and the result is "10k5". A
     * null value adds the text "null".
     */
    public static String softParams(HashMap<String, String> params) {
        ArrayList<String> sortedKey = new ArrayList<>(params.keySet());
        Collections.sort(sortedKey);
        String rawSig = "";
        for (String key : sortedKey) {
            rawSig += params.get(key);
        }
        return rawSig;
    }

    /**
     * Signs the sorted concatenation with NativeKeys, using the game's secret key as salt. Callers
     * compute it before putting sig into the map, so sig never signs itself.
     */
    public static String buildSig(HashMap<String, String> params) {
        String rawSig = softParams(params);
        String sig = NativeKeys.deriveKeyWithSalt(GTSDK.shared.gameInfo.secrectKey, rawSig);
        return sig;
    }

    /**
     * Uses the same sort-and-join as softParams but over Object values, then hashes the reward
     * secret key with that string appended, using NativeKeys.deriveKey with no salt argument.
     */
    public static String buildRewardSig(Map<String, Object> params) {
        ArrayList<String> sortedKey = new ArrayList<>(params.keySet());
        Collections.sort(sortedKey);
        String rawSig = "";
        for (String key : sortedKey) {
            rawSig += params.get(key);
        }
        String sig = NativeKeys.deriveKey(GTSDK.shared.gameInfo.rewardSecrectKey + rawSig);
        return sig;
    }


    //region verify item phase

    public void verifyReciept(Purchase purchase) {
        // Requires skuDetails and mOrderEntity from the init and order steps. amount is the
        // store's display price string and is used only for tracking.
        String amount = skuDetails.getPrice();

        HashMap<String, String> paramsVerify = new HashMap<>();
        String ts = "" + System.currentTimeMillis();

        // Converts micros to whole units by integer division, which drops the fraction:
        // 22000000000 micros gives "22000", 1990000 gives "1" and 990000 gives "0".
        String _amountStore = String.valueOf((Long.valueOf(skuDetails.getPriceAmountMicros())) / 1000000L);

        paramsVerify.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        paramsVerify.put("orderNumber", String.valueOf(mOrderEntity.orderNumber));
        paramsVerify.put("receiptSign", purchase.getSignature());
        paramsVerify.put("receipt", purchase.getOriginalJson());
        // This request sends version 1.0.1, while createOrder sends PAYMENT_VERSION.
        paramsVerify.put("version", "1.0.1");
        paramsVerify.put("clientVersion", GTSDK.getVersion());
        paramsVerify.put("paymentGatewayID", PAYMENT_GATEWAY_ID);
        paramsVerify.put("productID", paymentInfo.getItemID());
        paramsVerify.put("lang", Utils.getUserLanguage());
        paramsVerify.put("ts", ts);
        // Added last, so the signature covers the other ten entries.
        paramsVerify.put("sig", buildSig(paramsVerify));

        Tracker.SendAFLogTracking(Utils.getActivity(), amount, _amountStore,
                "33", paymentInfo.getItemID(), skuDetails.getPriceCurrencyCode());
        // The analytics value is the same truncated whole-unit amount, turned into a double only
        // after the long division, so 1990000 micros is reported as 1.0.
        GTAnalytics.getInstance().facebookEventPurchased(paymentInfo.getItemID(), Double.valueOf((Long.valueOf(skuDetails.getPriceAmountMicros())) / 1000000L), skuDetails.getPriceCurrencyCode());
        // This adapter is the callback, so the result comes back to onVerifySuccess or
        // onVerifyFail.
        verifyProcess(new ReceiptVerifyInfo(paramsVerify), PaymentAdapter.this);
    }



    /**
     * Handle verify, params verify input ReceiptVerifyInfo build, all process verify call method api from here
     *
     * @param receiptVerifyInfo information of verify
     * @param verifyCallback callback for the verify result
     */
    public void verifyProcess(final ReceiptVerifyInfo receiptVerifyInfo, final VerifyCallback verifyCallback) {

        Request.post(getWalletRoot(), receiptVerifyInfo.getReceiptParams(), new RequestListener() {

            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "reposes :" + object.toString());
                try {
                    if (object != null) {
                        int returnCode = object.getInt("returnCode");
                        String returnMessage = object.getString("returnMessage");
                        // returnCode 1 is success. Any other positive code fails with a null
                        // receipt, so onVerifyFail does not queue it. Zero or a negative code, a
                        // JSON error or a network failure passes the receipt along, so it is
                        // queued in VerifyTask.
                        if (returnCode == 1) {

                            verifyCallback.onVerifySuccess();

                        } else if (returnCode > 0) {
                            verifyCallback.onVerifyFail(null, returnMessage);
                        } else if (returnCode <= 0) {
                            verifyCallback.onVerifyFail(receiptVerifyInfo, returnMessage);
                        }
                    }
                } catch (JSONException e) {

                    verifyCallback.onVerifyFail(receiptVerifyInfo, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Error error) {

                verifyCallback.onVerifyFail(receiptVerifyInfo, error.getMessage());

            }
        });
    }


    /**
     * Queues only receipts whose verify count is below zero; update() runs on the receipt before
     * it is handed to the VerifyTask singleton.
     */
    public void addPurchasedToVerifyTask(ReceiptVerifyInfo receiptVerifyInfo) {
        if (receiptVerifyInfo.getCountVerified() < 0) {
            Log.d(TAG, "Add " + receiptVerifyInfo.getSkuID() + " for first times ");
            receiptVerifyInfo.update();
            VerifyTask.getInstance(PaymentAdapter.this).addPurchase(receiptVerifyInfo);
        }
    }

    //endregion

    //------------------------Phase Register item for reward-------------------------------------//
    //region Register item for reward phase



    public void queryRewardItem(final QueryRewardItemListener queryRewardItemListener) {

        // googleIABService is shared with the purchase flow; the old instance is destroyed, and a
        // new one is created and initialized before the query runs.
        if (googleIABService != null) {
            googleIABService.destroy();
            googleIABService = null;
        }

        googleIABService = new GoogleIABService();
        googleIABService.init(new GoogleIABService.GoogelServiceInitListener() {

            @Override
            public void onSuccess() {
                googleIABService.queryRewardItem(queryRewardItemListener);
            }

            @Override
            public void onError(String message) {
                queryRewardItemListener.onQueryFail(new Error(message));

            }
        });

    }

    /**
     * Check whether a reward item is registered
     * @param checkHasRewardListener return {@code true} if has item Reward or {@code false} if not
     *                               @see CheckHasRewardListener
     */
    @Override
    public void checkItemReward(final CheckHasRewardListener checkHasRewardListener) {

        // A non-null Purchase from the reward query means a reward item is present; a query
        // failure goes to onError with the error's message.
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase purchase) {
                if (purchase != null) {
                    checkHasRewardListener.onSuccess(true);
                } else {
                    checkHasRewardListener.onSuccess(false);
                }
            }

            @Override
            public void onQueryFail(Error error) {
                checkHasRewardListener.onError(error.getMessage());
            }

        });


    }

    /**
     * VerifyRewardListener will callback {@code onFinishSuccess(String message)} when the reward is delivered,
     * {@code onFinishFailNonRetry(String message)} when the reward can not be delivered and should not be retried,
     * and {@code onFinishFailToRetry(String message)} when the query or the connection failed and it can be retried.
     *
     * @param verifyRewardListener receives the result message
     */
    @Override
    public void verifyRewared(final RewardInfo rewardInfo, final VerifyRewardListener verifyRewardListener) {

       // No purchase means there is no reward item, which is a final failure. A query failure is
       // reported as retryable. Otherwise the purchase is posted for delivery.
       queryRewardItem(new QueryRewardItemListener() {
           @Override
           public void onQuerySuccess(Purchase purchase) {
               if (purchase == null) {
                   verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.mess_dont_register_item_reward));
               } else {
                   handleRewaredRegistrationSuccess(rewardInfo, purchase, verifyRewardListener);
               }
           }

           @Override
           public void onQueryFail(Error error) {
               verifyRewardListener.onFinishFailToRetry(error.getMessage());
           }
       });
    }

    private void handleRewaredRegistrationSuccess(RewardInfo rewardInfo, final Purchase purchase,
                                                  final VerifyRewardListener verifyRewardListener) {

        // The six fields and ts are signed by buildRewardSig; embedData is added after sig, so the
        // signature does not cover it.
        Map<String, Object> params = new HashMap<>();
        params.put("packageID", purchase.getSku());
        params.put("userID", rewardInfo.getUserID());
        params.put("serverID", rewardInfo.getServerID());
        params.put("roleID", rewardInfo.getRoleID());
        params.put("appID", GTSDK.shared.gameInfo.gameID.toLowerCase());
        params.put("transID", rewardInfo.getAppTransID());
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        String sig = buildRewardSig(params);
        params.put("sig", sig);

        JSONObject jsonObject = new JSONObject();
        // If building the JSON fails, the request is still sent, only without embedData.
        try {
            jsonObject.put("receipt", purchase.getOriginalJson());
            jsonObject.put("receiptsign", purchase.getSignature());
            params.put("embedData", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }



        Request.postURLEncode(URL_REWARD_REGISTRATION, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    int responseCode = response.getInt("returnCode");
                    // The listener gets the English entry of returnMessageInLang; if either key is
                    // missing, the JSONException branch reports a non-retry failure.
                    String messageCallback = response.getJSONObject("returnMessageInLang").getString("en");

                    // Codes 1 and -21 consume the reward purchase, and any other code leaves it
                    // unconsumed. The consume result is ignored, and the listener is called
                    // straight away, before consumption finishes.
                    switch (responseCode) {
                        case 1:
                            googleIABService.consumeAsync(purchase, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                }
                            });
                            verifyRewardListener.onFinishSuccess(messageCallback);
                            break;

                        case -21:
                            googleIABService.consumeAsync(purchase, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {

                                }
                            });
                            verifyRewardListener.onFinishFailNonRetry(messageCallback);
                            break;

                        default:
                            verifyRewardListener.onFinishFailNonRetry(messageCallback);
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.mess_error_connection));
                }
            }

            @Override
            public void fail(Error error) {
                // Only a transport failure is reported as retryable; every response that arrives
                // ends as either success or a non-retry failure.
                verifyRewardListener.onFinishFailToRetry( Utils.getString(R.string.mess_error_connection));

            }
        });


    }



    //endregion-----------------------------------------------------------------------------//



    //region VerifyCallback

    @Override
    public void onVerifySuccess() {
        // The service is destroyed before the alert. The base onSuccess, which clears
        // isProcessing, notifies the listener and closes the SDK, runs only when the user taps OK.
        if (googleIABService != null) {
            googleIABService.destroy();
        }

        Utils.showAlert(
                Utils.getString(R.string.mess_notice),
                Utils.getString(R.string.mess_notice_payment_success),
                Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        PaymentAdapter.this.onSuccess();
                    }
                }
        );
    }

    /**
     * Every purchase failure path ends here. The listener hears onFail(message) through the base
     * onFail(String), and only after the alert is dismissed with OK.
     */
    public void handleOnFail(final String message) {
        if (googleIABService != null) {
            googleIABService.destroy();
        }
        Utils.showAlert(
                Utils.getString(R.string.mess_notice),
                message,
                Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        PaymentAdapter.this.onFail(message);
                    }
                }
        );
    }

    @Override
    public void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String message) {
        // A null receipt, which verifyProcess passes for positive codes other than 1, is not
        // queued.
        if (receiptVerifyInfo != null) {
            addPurchasedToVerifyTask(receiptVerifyInfo);
        }
        handleOnFail(message);
    }


    //endregion

    // region ProcessGoogleCallback

    @Override
    public void onCancel() {
        // Overrides the base onCancel, so a cancelled purchase reaches the listener as onFail with
        // "User cancel", not through listener.onCancel.
        handleOnFail("User cancel");
    }

    @Override
    public void onSuccess(Purchase purchase) {
        // The purchase from the store flow goes straight to receipt verification.
        onHandlePurchase(purchase);

    }

    @Override
    public void onFail(Error error) {
        handleOnFail(error.getMessage());
    }

    //endregion


    // region GoogleInappInitCallback
    @Override
    public void onInitSuccess(final SkuDetails skuDetails) {
        // A null SkuDetails ends the payment through handleOnFail with a fixed message; otherwise
        // a server order is created before the store flow starts.
        if (skuDetails != null) {
            GTAnalytics.getInstance().facebookEventInitiatedCheckout(skuDetails.getSku(),
                    Double.valueOf((Long.valueOf(skuDetails.getPriceAmountMicros())) / 1000000L),
                    skuDetails.getPriceCurrencyCode());

            this.skuDetails = skuDetails;
            createOrder(paymentInfo, skuDetails, new CreateOrderCallback() {
                @Override
                public void onSuccess(OrderEntity orderEntity) {
                    mOrderEntity = orderEntity;
                    Bundle extraParams = new Bundle();
                    extraParams.putString("accountId", paymentInfo.getUserID());
                    // The store flow is launched only after the server order exists, and this
                    // adapter receives onSuccess(Purchase), onCancel or onFail(Error).
                    googleIABService.startGGProcess(skuDetails, mOrderEntity, PaymentAdapter.this);
                }

                @Override
                public void onFail(String message) {
                    Log.d("GTSDK", "Create order message:" + message);
                    handleOnFail(message);

                }

            });
        } else {
            this.handleOnFail("Vật phẩm chưa được đăng ký với Google In-app Billing");
        }

    }

    @Override
    public void onInitFail(Error error) {
        handleOnFail(error.getMessage());
    }
    // endregion

    //region Create Order

    private void createOrder(final PaymentInfo paymentInfo, final SkuDetails skuDetails, final CreateOrderCallback createOrderCallback) {
        // Uses the same truncating micros-to-units conversion as verifyReciept, so 22000000000
        // micros is sent as "22000".
        String _amountStore = String.valueOf((Long.valueOf(skuDetails.getPriceAmountMicros())) / 1000000L);
        HashMap<String, String> params = new HashMap<>();
        params.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        params.put("userID", paymentInfo.getUserID());
        params.put("serverID", paymentInfo.getServerID());
        params.put("roleID", paymentInfo.getRoleID());
        params.put("productID", paymentInfo.getItemID());
        params.put("appTransID", paymentInfo.getAppTransID());
        params.put("addInfo", paymentInfo.getAddInfo());
        params.put("paymentGatewayID", PAYMENT_GATEWAY_ID);
        params.put("paymentPartnerID", PAYMENT_PARTNER_ID);
        params.put("pmcID", PMC_ID);
        params.put("providerID", PROVIDER_ID);
        params.put("amount", _amountStore);
        params.put("country", GTSDK.shared.gameInfo.country.country_code);
        params.put("currency", skuDetails.getPriceCurrencyCode());
        params.put("version", PAYMENT_VERSION);
        params.put("clientVersion", GTSDK.getVersion());
        params.put("ts", "" + System.currentTimeMillis());
        params.put("lang", Utils.getUserLanguage());



        // sig is computed over the other eighteen entries before it is added.
        params.put("sig", buildSig(params));
        Request.post("https://billing.payments.example/fe/api/billingiap/createOrder", params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "create order response :" + object.toString());
                if (object != null) {
                    // optInt reads a missing returnCode as 0, so a reply without it takes the
                    // onFail path; on code 1, only orderNumber is read from data.
                    int returnCode = object.optInt("returnCode");
                    String returnMessage = object.optString("returnMessage");
                    if (returnCode == 1) {
                        OrderEntity data = new OrderEntity();
                        data.orderNumber = object.optJSONObject("data").optLong("orderNumber");
                        createOrderCallback.onSuccess(data);
                    } else {
                        createOrderCallback.onFail(returnMessage);
                    }
                } else {
                    createOrderCallback.onFail("create order failed");
                }

            }

            @Override
            public void fail(Error error) {
                createOrderCallback.onFail(error.getMessage());
            }
        });
    }


    //endregion
}
