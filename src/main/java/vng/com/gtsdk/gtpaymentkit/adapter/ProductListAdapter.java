/*
 * Fetches store details for a list of in-app item IDs with the Google Play Billing client and
 * converts each one to the SDK's own SkuDetails model, then reports the list through
 * ProductListListener. A new BillingClient is created and connected on each call. The details
 * query is issued from the setup callback, and a lost connection reports an empty list.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductListAdapter extends BaseProductListAdapter implements PurchasesUpdatedListener {
    @Override
    public void getProductList(final Activity activity, final List<String> items,final ProductListListener listener) {
        // Built on Utils.getActivity() rather than the activity argument, with this object as the
        // purchases listener the builder requires.
        final BillingClient billingClient = BillingClient.newBuilder(Utils.getActivity())
                .enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // The query runs whatever the setup result code was; only the query's own result
                // decides whether any products are returned.
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(items)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();

                billingClient.querySkuDetailsAsync(skuDetailsParams,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {

                                List<vng.com.gtsdk.core.model.SkuDetails> products = new ArrayList<>();
                                // A non-OK code or a null list leaves products empty, and the
                                // listener still receives that empty list.
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                        skuDetailsList != null
                                ){
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        // An entry whose JSON fails to parse is still added as
                                        // null, so the result keeps one slot per store entry:
                                        // three store items with one bad entry give a list of
                                        // three with one null.
                                        vng.com.gtsdk.core.model.SkuDetails skuDetails = null;
                                        try {
                                            skuDetails = new vng.com.gtsdk.core.model.SkuDetails(skuDetailsList.get(i).getOriginalJson());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        products.add(skuDetails);

                                    }
                                }
                                listener.onFinished(products);
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("TAG", "Problem setup billing services: Disconnect");
                // A disconnect reports an empty list rather than an error.
                listener.onFinished(new ArrayList<vng.com.gtsdk.core.model.SkuDetails>());
            }
        });
    }

    /**
     * The body is empty; it exists because the client is built with this object as its listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }
}
