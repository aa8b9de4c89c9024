/*
 * Lazily creates one shared product-list adapter from a looked-up class name, then forwards each
 * product request to it with the caller's activity, IDs and listener.
 */
package vng.com.gtsdk;

import runtime.strings.StringLookup;

import android.app.Activity;

import java.util.List;

import vng.com.gtsdk.gtpaymentkit.adapter.BaseProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductList {
    private static final String PRODUCT_LIST_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.ProductListAdapter";
    private static BaseProductListAdapter pAdapter = null;

    public static void getProductList(Activity activity, List<String> productIds,ProductListListener productsListener){
        // Creation is tried on the first call; if create yields null, the request is dropped
        // without a callback and creation is tried again on the next call.
        if (ProductList.pAdapter == null) {
            ProductList.pAdapter = BaseProductListAdapter.create(StringLookup.lookup(987));
        }

        if(ProductList.pAdapter != null)
            ProductList.pAdapter.getProductList(activity,productIds,productsListener);
    }
}
