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
        return String.format(Locale.US, "%s %.2f", currency, priceAmountMicros / 1e6);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    public String getOriginalJson() {
        return "{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"" + BillingClient.SkuType.INAPP
                + "\",\"price\":" + JSONObject.quote(getPrice()) + ",\"price_amount_micros\":" + priceAmountMicros
                + ",\"price_currency_code\":" + JSONObject.quote(currency) + "}";
    }

    @Override
    public String toString() {
        return getOriginalJson();
    }
}
