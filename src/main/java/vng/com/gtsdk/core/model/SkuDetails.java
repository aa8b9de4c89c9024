/*
 * Wraps one store item description given as JSON text. The constructor parses it once, copies
 * seven string values out under pooled key names, and keeps the raw text for toString.
 */
package vng.com.gtsdk.core.model;

import strings.pool.StringLookup;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mPriceMicros;
    String mCurrency;
    String mTitle;
    String mDescription;
    String mJson;

    /**
     * Supplies a pooled default as the item type, then parses exactly as the two-argument
     * constructor does.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this(StringLookup.lookup(1129), jsonSkuDetails);
    }

    /**
     * Throws JSONException when the text is not a JSON object. A missing key only yields an empty
     * string, since optString falls back to that.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString(StringLookup.lookup(1130));
        mType = o.optString(StringLookup.lookup(1131));
        mPrice = o.optString(StringLookup.lookup(1132));
        mPriceMicros = o.optString(StringLookup.lookup(1133));
        mCurrency = o.optString(StringLookup.lookup(1134));
        mTitle = o.optString(StringLookup.lookup(1135));
        mDescription = o.optString(StringLookup.lookup(1136));
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns a pooled label followed by the unparsed JSON, not the extracted fields.
     */
    @Override
    public String toString() {
        return StringLookup.lookup(1137) + mJson;
    }
}
