/*
 * Reflectively builds a product-list adapter from a class name and returns null if loading the
 * class, its public no-argument constructor or the cast fails; subclasses implement
 * getProductList, which reports store details for a list of item IDs through a listener.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.util.List;

import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public abstract class BaseProductListAdapter  {
    public static BaseProductListAdapter create(String className) {
        BaseProductListAdapter object = null;
        try {
            Class<?> adapterClass = Class.forName(className);
            Constructor constructor = adapterClass.getConstructor();
            constructor.setAccessible(true);
            object = (BaseProductListAdapter) constructor.newInstance();
        } catch (Exception e) {
        }
        return object;
    }
    public abstract void getProductList(final Activity activity ,final List<String> items, final ProductListListener listener );
}
