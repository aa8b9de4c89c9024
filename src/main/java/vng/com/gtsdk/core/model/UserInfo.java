/*
 * Models the signed-in account and stores it per login type. keyWithType turns a type number into
 * a storage key. save records the type and writes the model under that key, and loadUserWithType
 * or currentUser read it back through Utils. The JSON constructor and toJson mirror each other,
 * with the store written as its enum ordinal and read back by index. Display helpers combine the
 * type's name from a fixed table with country data from GTSDK.shared.
 */
package vng.com.gtsdk.core.model;

import strings.pool.StringLookup;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {

    /**
     * Indexed by the type field. With nine entries, stringType accepts 0 to 8 and throws
     * ArrayIndexOutOfBoundsException outside that range.
     */
    private static final String[] LoginTypes = {
            StringLookup.lookup(425), StringLookup.lookup(426), StringLookup.lookup(427), StringLookup.lookup(428),
            StringLookup.lookup(429), StringLookup.lookup(430), StringLookup.lookup(431), StringLookup.lookup(432),
            StringLookup.lookup(433)
    };

    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public double lastupdateSession;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public String token;
    public boolean map;
    public Store store;

    public UserInfo() {
        super(StringLookup.lookup(434));
    }

    /**
     * Required keys are read with get methods, which throw when a key is missing or of the wrong
     * kind; optional ones fall back to empty, false or 0. Any failure, including a store index
     * past the enum's end, lands in the catch and goes to Utils.throwException. Fields set before
     * the failure keep their values, and later ones stay unset.
     */
    public UserInfo(String json) {
        super(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.userId = jsonObject.getString(StringLookup.lookup(435));
            this.displayName = jsonObject.getString(StringLookup.lookup(436));
            this.oauthen = jsonObject.optString(StringLookup.lookup(437), "");
            this.sessionId = jsonObject.getString(StringLookup.lookup(438));
            this.type = jsonObject.getInt(StringLookup.lookup(439));
            this.lastupdateSession = jsonObject.getDouble(StringLookup.lookup(440));
            this.socialId = jsonObject.optString(StringLookup.lookup(441), "");
            this.email = jsonObject.optString(StringLookup.lookup(442), "");
            this.tokenForBusiness = jsonObject.optString(StringLookup.lookup(443), "");
            this.token = jsonObject.optString(StringLookup.lookup(444), "");
            this.map = jsonObject.optBoolean(StringLookup.lookup(445), false);
            // Example: 0 or a missing key selects the first Store constant. The number must match
            // what toJson wrote with ordinal().
            this.store = Store.values()[jsonObject.optInt(StringLookup.lookup(446), 0)];
        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    /**
     * Reads the saved login type as an int and loads the model stored under that type's key.
     */
    public static UserInfo currentUser() {
        int lastLoginType = Utils.loadInt(StringLookup.lookup(447));
        return loadUserWithType(lastLoginType);
    }

    /**
     * Example: type 2 gives the pooled prefix followed by "2".
     */
    public static String keyWithType(int loginType) {
        return StringLookup.lookup(448) + loginType;
    }

    public static UserInfo loadUserWithType(int loginType) {

        String key = keyWithType(loginType);
        Utils.printLog(StringLookup.lookup(449) + key);
        // The cast assumes loadModel returns a UserInfo when given this class.
        return (UserInfo) Utils.loadModel(key, UserInfo.class);
    }

    private static void updateLastLoginType(int lastLoginType) {
        Utils.saveInt(lastLoginType, StringLookup.lookup(450));
    }

    public static String stringType(int type) {
        return LoginTypes[type];
    }

    /**
     * Needs GTSDK.shared.gameInfo.country to be loaded, since it is dereferenced without checks.
     */
    public String getLoginCodeType() {
        String localeCountryCode = GTSDK.shared.gameInfo.country.country_code.toUpperCase();
        return stringType(type) + StringLookup.lookup(451) + localeCountryCode;
    }

    public String getLoginType() {
        String localeCountryName = GTSDK.shared.gameInfo.country.name.toUpperCase();
        return stringType(type) + StringLookup.lookup(452) + localeCountryName;
    }

    /**
     * A guest user stays stored after logout.
     */
    public void logout() {
        // Only the stored model is removed; the saved last login type is left as it is.
        if (type != LoginInfo.LoginType.Guest)
            Utils.removeModel(keyWithType(type));
    }

    /**
     * The type is recorded first, then the model goes under its own type's key, so each login type
     * keeps its own stored user.
     */
    public void save() {
        updateLastLoginType(this.type);
        Utils.saveModel(this, keyWithType(type));
    }

    /**
     * store.ordinal() is written so that the JSON constructor can index Store.values() with it.
     * map is written as one of two pooled fragments.
     */
    @Override
    public String toJson() {
        return StringLookup.lookup(453) + userId + StringLookup.lookup(454) + displayName + StringLookup.lookup(455) + oauthen + StringLookup.lookup(456) + sessionId + StringLookup.lookup(457)
                + type + StringLookup.lookup(458) + lastupdateSession + StringLookup.lookup(459) + socialId + StringLookup.lookup(460) + email +
                StringLookup.lookup(461) + tokenForBusiness + StringLookup.lookup(462) + (map ? StringLookup.lookup(463) : StringLookup.lookup(464)) + StringLookup.lookup(465) + token +
                StringLookup.lookup(466) + store.ordinal() + StringLookup.lookup(467);
    }
}
