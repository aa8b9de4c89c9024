package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Locale;

/** Stand-in for Play Billing's product details: one catalogue entry (BillingClient.addSku). */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String currency;

    SkuDetails(String sku, long priceAmountMicros, String currency) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    /** The price as shown, such as "USD 0.99". */
    public String getPrice() {
        // Play Billing formats the price for the user's locale with a currency symbol; this stub
        // always gives the currency code and two decimals.
        return String.format(Locale.US, "%s %.2f", currency, priceAmountMicros / 1e6);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    /**
     * The product as JSON, under the keys that core.model.SkuDetails reads: hidden strings, so
     * their placeholders (s1130 to s1134: product id, type, price, price in micros, currency).
     */
    public String getOriginalJson() {
        // Play Billing returns the JSON that Play sent; this stub builds it from its three fields,
        // with the type always in-app.
        return "{\"s1130\":" + JSONObject.quote(sku) + ",\"s1131\":\"" + BillingClient.SkuType.INAPP
                + "\",\"s1132\":" + JSONObject.quote(getPrice()) + ",\"s1133\":" + priceAmountMicros
                + ",\"s1134\":" + JSONObject.quote(currency) + "}";
    }

    @Override
    public String toString() {
        return getOriginalJson();
    }
}
