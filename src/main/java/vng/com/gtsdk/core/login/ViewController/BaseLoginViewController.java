/*
 * Runs the login screen from start to finish. getCountry takes the player's country either from a
 * cached IPInfo or from requestCountry, and then calls getBootstrap. The bootstrap response is
 * stored as BootInfo, which drives local-push alarms, a notice dialog, a ban check and finally
 * initUI. initUI builds one row of login buttons per configured channel row, or logs in at once
 * when loginInfo was preset. A chosen channel becomes a LoginAdapter, created by class name, which
 * reports back through onSuccess/onFail; those send tracking logs and open the next form. Shared
 * state includes GTSDK.shared.gameInfo, BootInfo.shared, the static s_loginChannels and the retry
 * counters.
 */
package vng.com.gtsdk.core.login.ViewController;

import strings.table.StringLookup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTInstallation;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;

/**
 * The controller is its own click listener for every button it builds. It is also the
 * LoginListener handed to each adapter, and the warning-dialog listener, so all adapter results
 * come back to this object.
 */
public class BaseLoginViewController extends ViewController implements View.OnClickListener, LoginListener, WarningLoginDialogListener {

    /**
     * Static, so every controller instance searches the same channel list in getLoginInfo. While
     * it is null, every lookup fails and returns null.
     */
    public static LoginInfo[] s_loginChannels = null;
    public boolean isShowFullUI = false;
    /**
     * Retry limit for the bootstrap request. With 3, failures 1 to 3 each retry at once, and the
     * fourth failure shows the retry dialog instead.
     */
    private int BOOTSTRAP_REQUEST_TIMES = 3;
    /**
     * Same limit applied to the country request in requestCountry.
     */
    private int FILTER_IP_REQUEST_TIMES = 3;
    /**
     * Counts consecutive bootstrap failures. It is only raised in the fail callback and reset to 1
     * when the dialog appears.
     */
    private int requestBootstrapTimes = 0;
    private int requestFilterIPTimes = 0;
    /**
     * When set (by login(int)), initUI skips building buttons and starts this channel's adapter
     * directly.
     */
    public LoginInfo loginInfo = null;
    /**
     * Read after a language change in requestCountry to choose between reopening the login screen
     * and rerunning auto-login.
     */
    public boolean isAutoLogin;
    /**
     * Receives the final outcome in handleLoginFail/handleLoginSuccess and must be assigned before
     * either runs.
     */
    public LoginListener listener;


    /**
     * Replaced on every login attempt. onActivityResult forwards sign-in screen results to
     * whichever adapter is current.
     */
    protected LoginAdapter loginAdapter;
    /**
     * Set from a bootstrap response or from the cached copy. initUI, setupLocalPush,
     * setAppsflyerTimeSession and checkBan all dereference it, so they only run after a bootstrap
     * callback has filled it.
     */
    protected BootInfo bootInfo;

    /**
     * Builds a flat parameter map describing the device, game, country and user, and sends it with
     * Request.sendLog. If that fails, it posts the same map to a second endpoint. Any exception
     * while building the map is caught and only printed, so a failure never reaches the caller.
     * When is_active is true, an extra action=active entry is added.
     */
    public static void sendLogLoginSuccess(UserInfo userInfo, String userID, String typeUser, Context context, boolean is_active) {
        try {
            HashMap params = new HashMap<>();
            String deviceToken = "";
            String gameVersion = "";
            String afVersion = "";
            String screenResolution = "";
            String adID = "";
            // Optional values are gathered in their own try. A failure leaves the remaining ones
            // as empty strings instead of aborting the log, while values read before the exception
            // keep what they got.
            try {
                deviceToken = Utils.loadDeviceToken();
                gameVersion = GTSDK.shared.gameInfo.gameVersion;
                afVersion = AppsFlyerLib.getInstance().getSdkVersion();
                screenResolution = DeviceUtil.getScreenResolutionForLog(Utils.getActivity());
                adID = Utils.getAdID();
            } catch (Exception e) {
            }

            Utils.printLog("Device_Token: " + deviceToken);

            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", deviceToken);
            params.put("do", "Log.writeLog");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("userID", userID);
            params.put("type", typeUser + "_" + GTSDK.shared.gameInfo.country.country_login);
            // An empty live ad ID falls back to the value stored under "GAID".
            params.put("advertising_id", TextUtils.isEmpty(adID) ? Utils.loadString("GAID") : adID);
            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", gameVersion);
            params.put("af_version", afVersion);
            params.put("resolution", screenResolution);

            params.put("package_name", context.getPackageName());
            // The context is cast to Activity. A non-Activity context throws here, the outer catch
            // swallows it, and no log is sent.
            params.put("iid", DeviceUtil.getIID((Activity) context));
            params.put("device_id", DeviceUtil.getIID((Activity) context));
            params.put("idfv", "");
            params.put("idfa", Utils.getAdvertisingID());
            params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
            params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
            params.put("country", GTSDK.shared.gameInfo.country.name);

            if (is_active) {
                params.put("action", "active");
            }

            // A null AppsFlyer UID is sent as an empty string. If getDeviceListing throws after
            // the UID was stored, the catch overwrites appFlyer_id with "" and device_info stays
            // absent.
            try {
                String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                if (appsFlyerUID == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", appsFlyerUID);
                }
                params.put("device_info", DeviceUtil.getDeviceListing());

            } catch (Exception exception) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");

            String accessTokenForBusiness = "";
            String email = "";
            String oauthen = "";

            // Only Facebook-type users contribute token, business token and email. A value that is
            // empty or the literal text "null" is sent as "". For example, an email of "null"
            // becomes fbEmail "".
            String type = UserInfo.stringType(userInfo.type);
            if (type.equals("FB")) {
                if (!TextUtils.isEmpty(userInfo.tokenForBusiness) && !userInfo.tokenForBusiness.equals("null")) {
                    accessTokenForBusiness = userInfo.tokenForBusiness;
                }

                if (!TextUtils.isEmpty(userInfo.email) && !userInfo.email.equals("null")) {
                    email = userInfo.email;
                }

                if (!TextUtils.isEmpty(userInfo.token) && !userInfo.token.equals("null")) {
                    oauthen = userInfo.token;
                }
            }

            params.put("fbAccessTokenForBussiness", accessTokenForBusiness);
            params.put("fbEmail", email);
            params.put("oauthen", oauthen);
            params.put("lang", Utils.getUserLanguage());
            params.put("buildVersion", Utils.getAppVersionName());

            // Asynchronous. The fallback post reuses the same params map, and a failure of the
            // fallback is silently dropped.
            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject obj) {
                    Utils.printLog(StringLookup.get(1064));
                }

                @Override
                public void fail(Error err) {
                    // Fall back to a regular post
                    Request.post(StringLookup.get(1063), params, new RequestListener() {
                        @Override
                        public void success(JSONObject obj) {
                            Utils.printLog(StringLookup.get(1121));
                        }

                        @Override
                        public void fail(Error err) {
                        }
                    });
                }
            });

            // Printed as soon as the request has been handed off. The callbacks above report how
            // it actually ended.
            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception ex) {
            Utils.printLog("Failed to send log: " + ex.getMessage());
        }
    }

    /**
     * Same kind of log as sendLogLoginSuccess, but it returns without sending anything when there
     * is no user or the user has an empty userId. Resolution is sent empty, the caller's error key
     * and message are added, and no action entry is set.
     */
    public static void sendLogLoginFail(UserInfo userInfo, String typeLogin, Context context, String errorKey, String errorMessage) {
        try {
            if (userInfo == null) {
                Utils.printLog("Failed to send log: No userID");
                return;
            }

            if (TextUtils.isEmpty(userInfo.userId)) {
                Utils.printLog("Failed to send log: No userID");
                return;
            }

            HashMap params = new HashMap<>();
            String deviceToken = "";
            String gameVersion = "";
            String afVersion = "";
            String adID = "";
            try {
                deviceToken = Utils.loadDeviceToken();
                gameVersion = GTSDK.shared.gameInfo.gameVersion;
                afVersion = AppsFlyerLib.getInstance().getSdkVersion();
                adID = Utils.getAdID();
            } catch (Exception e) {
            }

            Utils.printLog("Device_Token: " + deviceToken);
            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", deviceToken);
            params.put("do", "Log.writeLoginFailed");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            // The type is the login type joined with the login country, for example a type "FB"
            // and country_login "vn" give "FB_vn".
            params.put("type", typeLogin + "_" + GTSDK.shared.gameInfo.country.country_login);
            params.put("advertising_id", TextUtils.isEmpty(adID) ? Utils.loadString("GAID") : adID);

            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", gameVersion);
            params.put("af_version", afVersion);
            params.put("resolution", "");

            params.put("package_name", context.getPackageName());
            params.put("iid", DeviceUtil.getIID((Activity) context));
            params.put("device_id", DeviceUtil.getIID((Activity) context));
            params.put("sdk_errorCode", errorKey);//send Error keys
            params.put("sdk_errorMessage", errorMessage);//send Error messages
            params.put("idfv", "");
            params.put("idfa", Utils.getAdvertisingID());
            params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
            params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
            params.put("country", GTSDK.shared.gameInfo.country.name);

            try {
                String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                if (appsFlyerUID == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", appsFlyerUID);
                }
                params.put("device_info", DeviceUtil.getDeviceListing());

            } catch (Exception exception) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");
            params.put("lang", Utils.getUserLanguage());
            params.put("buildVersion", Utils.getAppVersionName());

            String accessTokenForBusiness = "";
            String emailFB = "";
            String oauthen = "";

            String type = UserInfo.stringType(userInfo.type);
            if (type.equals("FB")) {
                if (!TextUtils.isEmpty(userInfo.tokenForBusiness) && !userInfo.tokenForBusiness.equals("null"))
                    accessTokenForBusiness = userInfo.tokenForBusiness;

                if (!TextUtils.isEmpty(userInfo.email) && !userInfo.email.equals("null")) {
                    emailFB = userInfo.email;
                }

                if (!TextUtils.isEmpty(userInfo.token) && !userInfo.token.equals("null")) {
                    oauthen = userInfo.token;
                }
            }

            params.put("fbAccessTokenForBussiness", accessTokenForBusiness);
            params.put("fbEmail", emailFB);
            params.put("oauthen", oauthen);
            params.put("userID", userInfo.userId);

            // Same two-step delivery as the success log: sendLog first, then a plain post to
            // another endpoint if that fails, with the second failure ignored.
            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject obj) {
                    Utils.printLog(StringLookup.get(1086));
                }

                @Override
                public void fail(Error err) {
                    // Fall back to a regular post
                    Request.post(StringLookup.get(1085), params, new RequestListener() {
                        @Override
                        public void success(JSONObject obj) {
                            Utils.printLog(StringLookup.get(976));
                        }

                        @Override
                        public void fail(Error err) {
                        }
                    });
                }
            });

            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception ex) {
            Utils.printLog("Failed to send log: " + ex.getMessage());
        }
    }

    /**
     * Logs an AppsFlyer event that carries the user's ID under the event name as its key, then
     * sends the non-active success log with the current activity as context. userInfo must be
     * non-null, since its fields are read directly.
     */
    public static void sendLog(UserInfo userInfo) {
        Map<String, Object> eventValue = new HashMap<>();
        String eventName = StringLookup.get(560);
        eventValue.put(eventName, userInfo.userId);
        AppsFlyerLib.getInstance().logEvent(Utils.getActivity(), eventName, eventValue);

        sendLogLoginSuccess(userInfo, userInfo.userId, UserInfo.stringType(userInfo.type), Utils.getActivity(), false);
        Utils.printLog(StringLookup.get(561) + userInfo.userId);
    }

    /**
     * Instantiates a controller by class name through reflection. The class must have a public
     * no-argument constructor and extend this class. Any failure goes to Utils.throwException, and
     * if that returns, the result is null.
     */
    public static BaseLoginViewController create(String className) {
        BaseLoginViewController controller = null;
        try {
            Class<?> viewClass = Class.forName(className);
            Constructor<?> constructor = viewClass.getConstructor();
            constructor.setAccessible(true);
            controller = (BaseLoginViewController) constructor.newInstance();
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
        return controller;
    }

    public BaseLoginViewController() {
        super();
    }

    /**
     * The layout starts hidden. initUI makes it visible only after the buttons are built.
     */
    public BaseLoginViewController(int layoutID) {
        super(layoutID);
        this.view.setVisibility(View.GONE);
    }

    /**
     * Protected indirection around requestBootstrap, so subclasses can override how the bootstrap
     * step starts.
     */
    protected void getBootstrap() {
        this.requestBootstrap();
    }

    /**
     * Entry point of the startup chain. A cached IPInfo sets country and language locally and goes
     * straight to bootstrap. Without a cache, requestCountry fetches the values, and its callback
     * hides the hub that is shown here.
     */
    protected void getCountry() {
        Utils.printLog(StringLookup.get(562));

        GTSDK.shared.showHub();
        IPInfo ipInfo = (IPInfo) Utils.loadModel(StringLookup.get(563), IPInfo.class);
        if (ipInfo != null) {
            GTSDK.shared.hideHud();
            GTSDK.shared.gameInfo.country.name = ipInfo.country;
            GTSDK.shared.gameInfo.country.country_code = ipInfo.country_code;
            GTSDK.shared.gameInfo.country.country_login = ipInfo.country_login;
            // The country's language is used only if it is in Utils.lang; otherwise a fixed
            // default language is applied.
            if (Utils.lang.indexOf(ipInfo.country_language) > -1) {
                GTSDK.shared.gameInfo.language.Default = ipInfo.country_language;
            } else {
                //default
                GTSDK.shared.gameInfo.language.Default = StringLookup.get(564);
            }
            this.getBootstrap();
        } else {
            this.requestCountry();
        }
    }

    /**
     * Case-insensitive match on channel type, with the first match winning. For example "fb" finds
     * an entry typed "FB". It returns null when the list is null or nothing matches.
     */
    protected LoginInfo getLoginInfo(String type) {
        if (s_loginChannels != null) {
            for (LoginInfo info : s_loginChannels) {
                if (info.type.compareToIgnoreCase(type) == 0) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Reports to the listener first and then closes the SDK screen. listener must be non-null
     * here.
     */
    protected void handleLoginFail(Error error) {
        this.listener.onFail(error);
        GTSDK.shared.close();
    }

    protected void handleLoginSuccess(UserInfo userInfo) {
        this.listener.onSuccess(userInfo);
        GTSDK.shared.close();
    }

    /**
     * Two modes. A preset loginInfo starts that adapter without showing any buttons; otherwise the
     * channel button grid is built from bootInfo.
     */
    protected void initUI() {
        if (this.loginInfo != null) {
            this.login(this.loginInfo);
        } else {
            // Sizes are in dp scaled by screen density. For example, a density of 2.0 gives 80px
            // buttons with 10px margins.
            float scale = GTSDK.shared.density;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every button makes the buttons in a row share its width equally.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale), 1f);

            int margin = (int) (5 * scale);
            buttonParams.setMargins(margin, margin, margin, margin);

            Activity activity = Utils.getActivity();
            LinearLayout content = this.view.findViewById(R.id.content);
            // Each inner array is one horizontal row. Types without a matching LoginInfo are
            // skipped, so a row can end up empty but is still added.
            for (String[] channels : this.bootInfo.loginChannels) {
                LinearLayout channelLayout = new LinearLayout(activity);
                channelLayout.setLayoutParams(params);
                channelLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (String type : channels) {
                    LoginInfo info = this.getLoginInfo(type);
                    if (info != null) {
                        GTLoginButton loginBtn = new GTLoginButton(activity, info);
                        loginBtn.setOnClickListener(this);
                        // Only in rows of exactly two buttons does the channel with that
                        // particular type get extra left padding.
                        if (channels.length == 2 && info.type.equals(StringLookup.get(565))) {
                            loginBtn.setPaddingLeft(24.0F);
                        }
                        channelLayout.addView(loginBtn, buttonParams);
                    }
                }
                content.addView(channelLayout);
            }

            // Support view
            View viewSupport = this.view.findViewById(R.id.viewSupport);
            // Support is shown only when the flag equals that value and at least one support
            // channel exists. If the flag matches but there are no channels, the view keeps its
            // layout visibility and gets no click listener.
            if (this.bootInfo.isShowSupport != null && this.bootInfo.isShowSupport.equals(StringLookup.get(566))) {
                if (this.bootInfo.supportChannels.length > 0) {
                    viewSupport.setOnClickListener(this);
                    viewSupport.setVisibility(View.VISIBLE);
                }
            } else {
                viewSupport.setVisibility(View.GONE);
            }

            this.view.setVisibility(View.VISIBLE);
            GTSDK.shared.hideHud();
        }
    }

    /**
     * Fire-and-forget post with a null listener, so neither its outcome nor an error is observed.
     * The device ID comes from GTInstallation rather than DeviceUtil.
     */
    public void logSubmitTracking(UserInfo userInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(StringLookup.get(567), StringLookup.get(568));
        String device_id = GTInstallation.id(Utils.getActivity());
        params.put(StringLookup.get(569), device_id);
        String packageName = Utils.getActivity().getApplicationInfo().packageName;
        params.put(StringLookup.get(570), packageName);

        String userID = userInfo.userId;
        params.put(StringLookup.get(571), userID);
        // This key is always sent with an empty value.
        params.put(StringLookup.get(572), "");
        String idfa = Utils.getAdvertisingID();
        params.put(StringLookup.get(573), idfa);
        String country_code = GTSDK.shared.gameInfo.country.country_code;
        params.put(StringLookup.get(574), country_code);

        String country_login = GTSDK.shared.gameInfo.country.country_login;
        params.put(StringLookup.get(575), country_login);

        String name = GTSDK.shared.gameInfo.country.name;
        params.put(StringLookup.get(576), name);

        Request.post(Utils.getRootURL(), params, null);
    }

    /**
     * Only records the channel for initUI to use later and does not start an adapter itself. An
     * unknown type goes to Utils.throwException with both the string and the numeric type in the
     * message.
     */
    public void login(int loginType) {
        String loginTypeString = UserInfo.stringType(loginType);
        LoginInfo loginInfo = this.getLoginInfo(loginTypeString);
        if (loginInfo == null) {
            Exception ex = new Exception(loginTypeString + StringLookup.get(577) + loginType + StringLookup.get(578));
            Utils.throwException(ex);
        } else {
            this.loginInfo = loginInfo;
        }
    }

    /**
     * The adapter class name is a fixed prefix plus info.adapter. A stored user of that type means
     * the adapter refreshes the existing session; otherwise a fresh login starts. Passing this
     * controller as the LoginListener routes the result to onSuccess/onFail.
     */
    protected void login(LoginInfo info) {
        String adapterClass = StringLookup.get(579) + info.adapter;
        Utils.printLog(StringLookup.get(580) + adapterClass);

        this.loginAdapter = LoginAdapter.create(adapterClass);
        UserInfo userInfo = UserInfo.loadUserWithType(info.intType);
        if (userInfo == null) {
            Utils.printLog(StringLookup.get(581));
            this.loginAdapter.create(this);
        } else {
            Utils.printLog(StringLookup.get(582));
            this.loginAdapter.updateSession(userInfo, this);
        }

        // Attached after the adapter has started, so warnings come back to this controller.
        this.loginAdapter.setWarningLoginDialogListener(this);
    }

    /**
     * Dispatches by view ID. Anything that is neither the support view nor the language button is
     * treated as a GTLoginButton, so only login buttons may reach the last branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewSupport) {
            GTLoginManager.showSupportForm();

        } else if (v.getId() == R.id.btn_language) { //select language
            Log.d(StringLookup.get(583), StringLookup.get(584));
            // A picked language is saved in two places, and then the SDK screen is closed and the
            // login screen reopened, so the new locale applies to freshly inflated views.
            Utils.DialogPickItem listener = new Utils.DialogPickItem() {
                @Override
                public void onPicked(String data) {
                    Log.d(StringLookup.get(650), data);
                    LocaleHelper.saveLanguage(Utils.getActivity(), data);
                    Utils.saveString(data, StringLookup.get(651));
                    GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                        @Override
                        public void onSuccess() {
                            GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                        }
                    });
                }
            };
            Utils.showChooseLanguageDialog(listener);
        } else {
            // The hub stays up while the adapter works; later steps of the flow are left to hide
            // it.
            GTSDK.shared.showHub();

            LoginInfo loginInfo = ((GTLoginButton) v).loginInfo;
            this.login(loginInfo);
        }
    }

    /**
     * Sends a failure log (skipped when there is no current user), logs the user out and shows the
     * error message. handleLoginFail, which tells the listener and closes the SDK, runs only when
     * the alert is dismissed.
     */
    @Override
    public void onFail(final Error err) {
        UserInfo userInfo = GTSDK.currentUserInfo();
        String loginType = GTLoginManager.shared.currentloginType;
        Context context = Utils.getActivity();
        String messages = err.getMessage();
        BaseLoginViewController.sendLogLoginFail(userInfo, loginType, context, StringLookup.get(585), messages);

        GTLoginManager.logout();
        GTDialog.GTDialogAction handler = new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                handleLoginFail(err);
            }
        };
        Utils.showAlert(err.getMessage(), R.string.button_ok, handler);
    }

    /**
     * Posts tracking, then picks the next form and sends the success logs. With ext info present,
     * byPass false or isShowFormInfo true opens the update-guest form. With byPass true and
     * isShowFormInfo false, or no ext info at all, the protect-guest form opens instead.
     */
    @Override
    public void onSuccess(UserInfo userInfo) {
        logSubmitTracking(userInfo);

        if (ExtManager.shared.extInfo != null) {
            if (ExtManager.shared.byPass == false || ExtManager.shared.isShowFormInfo() == true) {
                GTLoginManager.showUpdateGuestForm();
            } else {
                GTLoginManager.showProtectGuestForm(true);
            }
        } else {
            GTLoginManager.showProtectGuestForm(true);
        }

        BaseLoginViewController.sendLog(userInfo);
    }

    /**
     * Uses a fixed adapter class and the stored LINE user, independent of bootInfo channels.
     */
    @Override
    public void onLoginLine() {
        String adapterClass = StringLookup.get(586);
        Utils.printLog(StringLookup.get(587) + adapterClass);

        this.loginAdapter = LoginAdapter.create(adapterClass);
        // Looks for a stored LINE user to refresh its session. Unlike login(LoginInfo), no
        // warning-dialog listener is attached to this adapter.
        UserInfo userInfo = UserInfo.loadUserWithType(LoginInfo.LoginType.Line);
        if (userInfo == null) {
            Utils.printLog(StringLookup.get(588));
            this.loginAdapter.create(this);
        } else {
            Utils.printLog(StringLookup.get(589));
            this.loginAdapter.updateSession(userInfo, this);
        }
    }

    /**
     * Hands the result of the adapter's sign-in screen on to the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any login attempt there is no adapter, and the result is dropped.
        if (this.loginAdapter != null) {
            this.loginAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoginGuest() {

    }

    /**
     * Called at the start of every bootstrap request, retries included. It is empty here and
     * subclasses may override it.
     */
    protected void setUpdateLoginChannel() {

    }

    /**
     * Posts the bootstrap request with the package name, game version and country name. Success
     * continues to push setup, the notice and the ban check. Failure falls back to a cached
     * response or retries.
     */
    private void requestBootstrap() {

        setUpdateLoginChannel();

        GTSDK.shared.showHub();

        String appId = Utils.getActivity().getApplicationContext().getPackageName();
        //Sending Parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put(StringLookup.get(545), StringLookup.get(546));
        params.put(StringLookup.get(547), StringLookup.get(548));
        params.put(StringLookup.get(549), appId);

        String gameVersion = GTSDK.shared.gameInfo.gameVersion;
        params.put(StringLookup.get(550), gameVersion);

        String countryName = GTSDK.shared.gameInfo.country.name;
        params.put(StringLookup.get(551), countryName);

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject obj) {
                // The old local-push update time is read from the previously stored response
                // before it is overwritten, so setupLocalPush can compare old and new. A value of
                // -1 means nothing was stored or the field was missing.
                long currentUpdateTimeLocalPush = -1;
                String keyPushNotify = StringLookup.get(595);
                String notificationStr = Utils.loadString(keyPushNotify);

                try {
                    if (!TextUtils.isEmpty(notificationStr)) {
                        JSONObject localPushStored = new JSONObject(notificationStr).optJSONObject(StringLookup.get(596));
                        currentUpdateTimeLocalPush = localPushStored == null ? -1 : localPushStored.optLong(StringLookup.get(597), -1);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The whole new response replaces the stored one under this key, so the next
                // launch compares against it.
                Utils.saveString(obj.toString(), keyPushNotify);

                // The shared instance and this field point to the same object.
                BootInfo.shared = new BootInfo(obj);
                bootInfo = BootInfo.shared;

                // Order matters: alarms and the AppsFlyer session setting are applied before any
                // dialog, and checkNotifyAtLocal then leads through checkBan to initUI.
                setupLocalPush(currentUpdateTimeLocalPush);
                setAppsflyerTimeSession();
                checkNotifyAtLocal();
            }

            // With a cached bootstrap under a separate key, the controller builds from it and goes
            // straight to initUI. That path skips local-push setup, the notice dialog and the ban
            // check. If the cache does not parse, BootInfo receives null.
            @Override
            public void fail(Error err) {
                GTSDK.shared.hideHud();
                String bootStrapNotificationStr = Utils.loadString(StringLookup.get(592));
                if (!TextUtils.isEmpty(bootStrapNotificationStr)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(bootStrapNotificationStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    BootInfo.shared = new BootInfo(jsonObject);
                    bootInfo = BootInfo.shared;

                    setAppsflyerTimeSession();
                    initUI();
                } else {
                    //Retry
                    requestBootstrapTimes++;
                    if (requestBootstrapTimes <= BOOTSTRAP_REQUEST_TIMES) {
                        String msg = StringLookup.get(593) + requestBootstrapTimes;
                        Log.d(StringLookup.get(594), msg);
                        requestBootstrap();
                    } else {
                        //Show retry dialog
                        requestBootstrapTimes = 1;
                        Utils.showAlert(
                                Utils.getString(R.string.title_annouce),
                                err.getMessage(),
                                Utils.getString(R.string.button_retry),
                                new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        requestBootstrap();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Acts only when an earlier update time was stored or the new config has push entries. It
     * reschedules only when the stored time is older than the new one. For example, stored 100 and
     * new 200 cancels every saved alarm, clears posted notifications and schedules the new list.
     * Stored -1 with an empty list does nothing.
     */
    private void setupLocalPush(long currentUpdateTimeLocalPush) {
        //Setup localPush
        if (currentUpdateTimeLocalPush >= 0 || bootInfo.localPush.size() > 0) {
            //Check version to set
            if (currentUpdateTimeLocalPush < bootInfo.updateTimeLocalPush) {
                //Cancel all previous alarms
                List<Integer> listAlarmManager = Utils.loadListAlarmID();
                for (int i = 0; i < listAlarmManager.size(); i++) {
                    Utils.cancelAlarmManager(listAlarmManager.get(i));
                }

                //Remove all notifications
                Utils.removeAllAlarmContent(Utils.getActivity());

                // Timers are in seconds and converted to milliseconds, and alarm IDs run 1 to n in
                // list order.
                for (int i = 0; i < bootInfo.localPush.size(); i++) {
                    Utils.setAlarmManager(
                            bootInfo.localPush.get(i).content,
                            bootInfo.localPush.get(i).timer * 1000L,
                            i + 1);
                }
            }
        }
    }

    /**
     * When a notice is configured, the ban check waits until the user dismisses it.
     */
    private void checkNotifyAtLocal() {
        if (bootInfo.notifyShow) {
            GTDialog.GTDialogAction handler = new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    checkBan();
                }
            };

            Utils.showAlert(bootInfo.notifyMessage, R.string.button_ok, handler);
        } else {
            checkBan();
        }
    }

    /**
     * A negative value means not set, and AppsFlyer's default is kept. Zero or more is passed
     * through as given.
     */
    private void setAppsflyerTimeSession() {
        if (bootInfo.appsflyerTimeSession >= 0) {
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(bootInfo.appsflyerTimeSession);
        }
    }

    /**
     * A banned user gets a dialog whose button opens banUrl through an intent, then runs onFail,
     * which logs, logs out and alerts. initUI is never reached on this path.
     */
    private void checkBan() {
        if (bootInfo.banBanned) {
            GTDialog.GTDialogAction handler = new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    Uri uri = Uri.parse(bootInfo.banUrl);
                    Intent intent = new Intent(StringLookup.get(1021), uri);
                    Utils.getActivity().startActivity(intent);
                    onFail(new Error(StringLookup.get(1022)));
                }
            };

            Utils.showAlert(null, bootInfo.banNotify, bootInfo.banButton, handler);
        } else {
            initUI();
        }
    }

    /**
     * Asks the server for the country and SDK settings. On success it stores country fields and
     * the chosen language, caches the IPInfo for getCountry, and then either restarts the screen
     * for a language change or continues to bootstrap.
     */
    private void requestCountry() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(StringLookup.get(552), StringLookup.get(553));
        params.put(StringLookup.get(554), StringLookup.get(555));

        String appId = Utils.getActivity().getPackageName();
        params.put(StringLookup.get(556), appId);
        params.put(StringLookup.get(557), "");
        params.put(StringLookup.get(558), "");
        String versionSDK = GTSDK.getVersion();
        params.put(StringLookup.get(559), versionSDK);

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject obj) {
                GTSDK.shared.hideHud();

                IPInfo ipInfo = new IPInfo(obj);
                GTSDK.shared.gameInfo.country.name = ipInfo.country;
                GTSDK.shared.gameInfo.country.country_code = ipInfo.country_code;
                GTSDK.shared.gameInfo.country.country_login = ipInfo.country_login;

                // Same rule as in getCountry: a country language outside Utils.lang falls back to
                // a fixed default.
                if (Utils.lang.indexOf(ipInfo.country_language) > -1) {
                    GTSDK.shared.gameInfo.language.Default = ipInfo.country_language;
                } else {

                    GTSDK.shared.gameInfo.language.Default = StringLookup.get(494);
                }

                //Cache IP info
                Utils.saveModel(ipInfo, StringLookup.get(495));
                //check local language  and language saved
                Activity activity = Utils.getActivity();
                String languageKey = LocaleHelper.getLanguage(activity);
                String languageDefault = Utils.getCurrentLanguage();
                // When the language now in effect differs from the saved one, the new language is
                // saved and the SDK screen is reopened, so views inflate in it. Bootstrap then
                // runs again from the reopened flow instead of here.
                if (!languageDefault.equals(languageKey)) {
                    LocaleHelper.saveLanguage(activity, languageDefault);
                    //reopen login after the language changed
                    GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                        @Override
                        public void onSuccess() {
                            if (!isAutoLogin) {
                                GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                            } else {
                                GTLoginManager.autoLogin(Utils.getActivity(), GTLoginManager.shared.loginListener); //call again
                            }
                        }
                    });
                } else {
                    getBootstrap();
                }
            }

            @Override
            public void fail(Error err) {
                GTSDK.shared.hideHud();

                //Retry
                requestFilterIPTimes++;
                if (requestFilterIPTimes <= FILTER_IP_REQUEST_TIMES) {
                    String msg = StringLookup.get(492) + requestFilterIPTimes;
                    Log.d(StringLookup.get(493), msg);
                    requestCountry();
                } else {
                    //Show dialog error get country
                    requestFilterIPTimes = 1;
                    Utils.showAlert(
                            Utils.getString(R.string.title_annouce),
                            err.getMessage(),
                            Utils.getString(R.string.button_retry),
                            new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    requestCountry();
                                }
                            });
                }
            }
        });
    }

    /**
     * Maps a language code to its flag drawable. Two different codes share the China flag, and any
     * unrecognized code falls back to the Vietnamese flag.
     */
    private int getCountryFlagImg(String key) {
        int imageResource = 0;
        if (key.equals(StringLookup.get(544))) {
            imageResource = R.drawable.flag_uk;
        } else if (key.equals(StringLookup.get(538))) {
            imageResource = R.drawable.flag_vietnamese;
        } else if (key.equals(StringLookup.get(539))) {
            imageResource = R.drawable.flag_thailand;
        } else if (key.equals(StringLookup.get(541))) {
            imageResource = R.drawable.flag_indonesia;
        } else if (key.equals(StringLookup.get(543))) {
            imageResource = R.drawable.flag_spain;
        } else if (key.equals(StringLookup.get(542))) {
            imageResource = R.drawable.flag_france;
        } else if (key.equals(StringLookup.get(540))) {
            imageResource = R.drawable.flag_portugal;
        } else if (key.equals(StringLookup.get(537)) || key.equals(StringLookup.get(536))) {
            imageResource = R.drawable.flag_china;
        } else {
            imageResource = R.drawable.flag_vietnamese;
        }
        return imageResource;
    }

    /**
     * Sets the static texts and the formatted SDK version. It also wires the language button to
     * onClick, which is the only place that listener is set, and shows the flag for the current
     * language.
     */
    @Override
    protected void setupLocalizable() {

        ((TextView) this.view.findViewById(R.id.lblTitle)).setText(R.string.screen_login);
        ((TextView) this.view.findViewById(R.id.lblSupport)).setText(R.string.screen_login_support);

        TextView lblVersion = this.view.findViewById(R.id.lblVersion);
        String version = GTSDK.getVersion();
        lblVersion.setText(String.format(StringLookup.get(590), version));

        ImageView imgSelectLanguage = this.view.findViewById(R.id.btn_language);
        imgSelectLanguage.setOnClickListener(this);

        int countryFlagImg = getCountryFlagImg(Utils.getCurrentLanguage());
        imgSelectLanguage.setImageResource(countryFlagImg);
    }
}
