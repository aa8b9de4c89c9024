/*
 * Parses the game configuration JSON string into public fields and defines nested holders for
 * country, language, voice, support and login channel data. The constructor builds the version
 * string from the installed app and reads the required game ID. It fills the rest with defaults
 * for missing keys. It creates Country and Language through their no-argument constructors, which
 * read an IPInfo through Utils.loadModel and Utils.getActivity. Only a JSONException is caught and
 * passed to Utils.throwException, leaving later fields unset.
 */
package vng.com.gtsdk.core.model;

import util.strings.StringLookup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class GameInfo {
    public String gameID;
    public String gameVersion;
    public String clientKey;
    public JSONArray modules;
    public String appsFlyerDevKey;
    public String clientToken;
    public String googleFirebaseClientToken;
    public String facebookClientToken;
    public String secrectKey;
    public String rewardSecrectKey;
    public String paymentAppID;
    public String paymentPrivateKey;
    public String shopFrontID;
    public Country country;
    public Language language;
    public JSONArray supports;
    public JSONArray loginChannels;
    public String lineAppID;
    public int protectAccountCounter;
    public VoiceConfig voiceConfig;
    public String adapterProtectAccount;
    public String adapterRecoverAccount;
    public String isShowSupport;

    public GameInfo(String data) {
        String LINE_ID = StringLookup.lookup(102);
        String VOICE_CONFIG = StringLookup.lookup(103);
        String SEPARATOR = StringLookup.lookup(104);
        try {
            // The version is the app's version name and code joined by the separator. When both
            // parts render empty, the result equals the separator alone, and the JSON value is
            // used instead, defaulting to empty.
            gameVersion = Utils.getAppVersionName() + SEPARATOR + Utils.getAppVersionCode();
            JSONObject json = new JSONObject(data);
            // The game ID is the one required key; if it is missing, nothing after this line is
            // set.
            gameID = json.getString(StringLookup.lookup(105));

            if (gameVersion == null || gameVersion.equals(SEPARATOR) || gameVersion.isEmpty())
                gameVersion = json.optString(StringLookup.lookup(106), "");

            clientKey = json.optString(StringLookup.lookup(107));
            modules = json.optJSONArray(StringLookup.lookup(108));
            appsFlyerDevKey = json.optString(StringLookup.lookup(109), "");
            clientToken = json.optString(StringLookup.lookup(110), "");
            googleFirebaseClientToken = json.optString(StringLookup.lookup(111), "");
            facebookClientToken = json.optString(StringLookup.lookup(112), "");
            secrectKey = json.optString(StringLookup.lookup(113), "");
            paymentPrivateKey = json.optString(StringLookup.lookup(114), "");
            paymentAppID = json.optString(StringLookup.lookup(115), "");
            rewardSecrectKey = json.optString(StringLookup.lookup(116));
            shopFrontID = json.optString(StringLookup.lookup(117));
            country = new Country();
            language = new Language();
            // A missing counter is stored as -1; BootInfo treats that as no value and keeps its
            // own default of 3.
            protectAccountCounter = json.optInt(StringLookup.lookup(118), -1);
            adapterProtectAccount = json.optString(StringLookup.lookup(119), "");
            adapterRecoverAccount = json.optString(StringLookup.lookup(120), "");
            // Voice config and line app ID stay null when their keys are absent. This constructor
            // does not fill supports, loginChannels or isShowSupport.
            if (json.has(VOICE_CONFIG))
                voiceConfig = new VoiceConfig(json.getJSONObject(VOICE_CONFIG));
            if (json.has(LINE_ID)) lineAppID = json.optString(LINE_ID);
        } catch (JSONException ex) {
            Utils.throwException(ex);
        }
    }

    /**
     * Returns the app's display label, or an empty string if the package manager cannot find the
     * calling package.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

    @Override
    public String toString() {
        return StringLookup.lookup(121) + this.gameID + StringLookup.lookup(122);
    }

    /**
     * Like the other nested holders, this is an inner class, so it needs an enclosing GameInfo
     * instance, as in gameInfo.new Language(json).
     */
    public class Language {
        public String current;
        public String Default;
        public String[] languages;

        /**
         * The current code and the languages array are required. An empty or missing default falls
         * back to a looked-up string.
         */
        public Language(JSONObject json) {
            try {
                current = json.getString(StringLookup.lookup(1057));
                Default = json.optString(StringLookup.lookup(1058));
                if (TextUtils.isEmpty(Default)) Default = StringLookup.lookup(1059);
                JSONArray array = json.getJSONArray(StringLookup.lookup(1060));
                int m = array.length();
                languages = new String[m];
                for (int i = 0; i < m; i++) {
                    String value = array.getString(i);
                    languages[i] = value;
                }
            } catch (JSONException e) {
                Utils.throwException(e);
            }
        }

        /**
         * Built from the loaded IPInfo, with current and languages empty. The default is a
         * looked-up string when country_language appears in Utils.lang, else country_language
         * itself, else empty. Without that info, every field is empty.
         */
        public Language() {
            IPInfo info = (IPInfo)Utils.loadModel(Utils.getActivity(), StringLookup.lookup(1055), IPInfo.class);
            if (info != null) {
                this.current = "";
                if (!TextUtils.isEmpty(info.country_language))
                    this.Default = Utils.lang.indexOf(info.country_language) > -1 ? StringLookup.lookup(1056) : info.country_language;
                else
                    this.Default = "";
                this.languages = new String[0];

            } else {
                this.current = "";
                this.Default = "";
                this.languages = new String[0];
            }
        }
    }

    public class VoiceConfig {
        public String appID;
        public String key;

        /**
         * A missing key is swallowed, leaving that field and any later one null.
         */
        public VoiceConfig(JSONObject json) {
            try {
                appID = json.getString(StringLookup.lookup(80));
                key = json.getString(StringLookup.lookup(81));
            } catch (JSONException e) {
            }
        }
    }

    public class Support {
        public String name;
        public int index;
        public int line;

        /**
         * Missing keys only print a stack trace, so the string field stays null and the int fields
         * stay 0.
         */
        public Support(JSONObject obj) {
            try {
                name = obj.getString(StringLookup.lookup(77));
                index = obj.getInt(StringLookup.lookup(78));
                line = obj.getInt(StringLookup.lookup(79));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class LoginChannel {
        public String name;
        public int index;
        public int line;

        /**
         * Same handling as Support, with its own set of keys.
         */
        public LoginChannel(JSONObject obj) {
            try {
                name = obj.getString(StringLookup.lookup(305));
                index = obj.getInt(StringLookup.lookup(306));
                line = obj.getInt(StringLookup.lookup(307));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Country {
        public String name;
        public String country_code;
        public String country_login;

        /**
         * With loaded IPInfo, each non-empty stored value wins, and the JSON key is required only
         * when that value is empty; country_code falls back to country_login. Without IPInfo, both
         * codes take the JSON login value, and missing keys give empty strings.
         */
        public Country(JSONObject jsonObject) {
            try {
                IPInfo info = (IPInfo)Utils.loadModel(Utils.getActivity(), StringLookup.lookup(360), IPInfo.class);
                String country_login_key = StringLookup.lookup(361);
                String country_key = StringLookup.lookup(362);
                if (info != null) {
                    this.name = !TextUtils.isEmpty(info.country) ? info.country : jsonObject.getString(country_key);
                    this.country_login = !TextUtils.isEmpty(info.country_login) ? info.country_login : jsonObject.getString(country_login_key);
                    this.country_code = !TextUtils.isEmpty(info.country_code) ? info.country_code : this.country_login;
                } else {
                    this.name = jsonObject.optString(country_key);
                    this.country_code = this.country_login = jsonObject.optString(country_login_key);
                }
            } catch (JSONException e) {
                Utils.throwException(e);
            }
        }

        /**
         * Each field is the IPInfo value when non-empty, otherwise an empty string, so no field is
         * null.
         */
        public Country() {
            IPInfo info = (IPInfo)Utils.loadModel(Utils.getActivity(), StringLookup.lookup(359), IPInfo.class);
            if (info != null) {
                this.name = !TextUtils.isEmpty(info.country) ? info.country : "";
                this.country_login = !TextUtils.isEmpty(info.country_login) ? info.country_login : "";
                this.country_code = !TextUtils.isEmpty(info.country_code) ? info.country_code : "";
            } else {
                this.name = "";
                this.country_login = "";
                this.country_code = "";
            }
        }
    }
}
