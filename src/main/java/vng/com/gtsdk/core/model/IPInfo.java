/*
 * Country and language data read from JSON, either a raw string or an object, and written back
 * through toJson. GameInfo loads one through Utils.loadModel.
 */
package vng.com.gtsdk.core.model;

import util.strings.StringLookup;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class IPInfo extends ModelInfo {
    public String country;
    public String country_code;
    public String country_login;
    public String country_language;
    public String default_lang;
    public String flag;

    /**
     * Country, country_language and flag are required here; the other three default to empty
     * strings.
     */
    public IPInfo(String json) {
        super(json);
        try {
            JSONObject obj = new JSONObject(json);
            this.country = obj.getString(StringLookup.lookup(18));
            this.country_code = obj.optString(StringLookup.lookup(19), "");
            this.country_login = obj.optString(StringLookup.lookup(20), "");
            this.country_language = obj.getString(StringLookup.lookup(21));
            this.default_lang = obj.optString(StringLookup.lookup(22), "");
            this.flag = obj.getString(StringLookup.lookup(23));
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    /**
     * Only country is required. country_language falls back to default_lang, and flag defaults to
     * empty.
     */
    public IPInfo(JSONObject jsonObject) {
        try {
            this.country = jsonObject.getString(StringLookup.lookup(24));
            this.country_code = jsonObject.optString(StringLookup.lookup(25), "");
            this.country_login = jsonObject.optString(StringLookup.lookup(26), "");
            this.default_lang = jsonObject.optString(StringLookup.lookup(27), "");
            this.country_language = jsonObject.optString(StringLookup.lookup(28), this.default_lang);
            this.flag = jsonObject.optString(StringLookup.lookup(29), "");
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    public IPInfo() {
    }

    @Override
    public String toJson()   {
        return StringLookup.lookup(30) + country + StringLookup.lookup(31) + country_language + StringLookup.lookup(32)+ default_lang + StringLookup.lookup(33) + flag + StringLookup.lookup(34) + country_code + StringLookup.lookup(35) + country_login + StringLookup.lookup(36);
    }
}
