/*
 * Acts as the SDK's process-wide entry point: INIT creates the single shared instance, and
 * initMember reads the bundled game config and starts attribution, social, payment, analytics, an
 * open-app log, Firebase and a background latency-ping loop. Screens form a stack of
 * ViewControllers whose views are added to MainActivity.currentActivity. Presenting a screen hides
 * the previous top, dismissing removes it and shows the next one, and an empty stack closes the
 * activity. The static show methods wait for MainActivity to report ready, then build a page URL
 * and present it full screen. Almost every method reads GTSDK.shared and its gameInfo, so INIT
 * must run first.
 */
package vng.com.gtsdk;

import encoded.strings.StringLookup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.PingParser;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.helper.NativeKeys;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.PingInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.webpage.ShowPageListener;

/**
 * Keeps one instance in shared; static helpers such as currentUserInfo and the show methods reach
 * instance state only through that reference.
 */
public class GTSDK {
    /**
     * Static so that reInitMember can remove the observer registered earlier before adding one
     * bound to the new activity.
     */
    public static GTLifecycleListener gtLifecycleListener;
    /**
     * Base URL shared by both latency endpoints; ping and latencyTracking each append a different
     * looked-up path to it.
     */
    private String CHECK_LATENCY_URL = StringLookup.lookup(39);
    /**
     * Sent as a header value on both latency requests; read from NativeKeys when the instance is
     * built.
     */
    private String CHECK_LATENCY_KEY = NativeKeys.getLatencyKey();
    /**
     * Holds one Timer per pinged host. ping cancels and clears these before scheduling a new set,
     * so an earlier call's timers stop.
     */
    ArrayList<Timer> timerTasks = new ArrayList<>();
    /**
     * Firebase Remote Config instance obtained by reflection in initMember; it stays null if that
     * lookup fails, and fetchConfig invokes methods on it.
     */
    private Object remoteConfig;


    /**
     * Null until the first INIT call assigns it; never reset in this class.
     */
    public static GTSDK shared = null;
    public GameInfo gameInfo;
    /**
     * Stack of presented controllers whose last element is on screen; initMember and reInitMember
     * replace it with an empty list.
     */
    private ArrayList<ViewController> controllers;
    /**
     * System display density, used to turn the 340 dp dialog width in presentController into
     * pixels.
     */
    public float density;
    /**
     * Stored by close(FinishActivityCallback); this class never invokes it.
     */
    public FinishActivityCallback mFinishActivityCallback;

    public static int CODE_PERMISSION_DENY = -1;


    /**
     * Only the first call has any effect; later calls return without touching their listener, so
     * that listener never fires.
     */
    public static void INIT(Activity activity, ArrayList<String> strings, GTSDKListener listener) {
        if(GTSDK.shared == null) {
            GTSDK.shared = new GTSDK();
            // shared is assigned before initMember runs because sendLogOpenApp and ping read
            // GTSDK.shared.gameInfo during setup.
            shared.initMember(activity);
            // On API 23 and above, runtime permissions are requested in PermissionActivity, which
            // receives the strings and the listener; older versions complete at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Utils.setActivity(activity);
                PermissionActivity.setup(strings, listener);
                activity.startActivity(new Intent(activity, PermissionActivity.class));
            } else {
                listener.onComplete();
            }

        }
    }


    /**
     * A stored type of 0 means no saved login and yields null; null also comes back when no user
     * of that type loads.
     */
    public static UserInfo currentUserInfo() {
        int type = Utils.loadInt(StringLookup.lookup(40));
        UserInfo userInfo = null;
        if (type != 0) {
            userInfo = UserInfo.loadUserWithType(type);
            if (userInfo != null) {
                // String.split treats the looked-up separator as a regular expression and keeps
                // only the first piece, so an id "A<sep>B" becomes "A", and an id without the
                // separator is unchanged.
                userInfo.userId = userInfo.userId.split(StringLookup.lookup(41))[0];
            }
        }
        return userInfo;
    }

    public static String getVersion() {
        return StringLookup.lookup(42);
    }

    /**
     * Same check that close, showHub and hideHud use before touching the activity.
     */
    public static boolean isRunning() {
        return MainActivity.currentActivity != null;
    }

    /**
     * Posts one parsed ping result as raw JSON: latency key header, game id, current timestamp, a
     * fixed value and the log. PingProcessTimer calls it once per packet from the timer thread,
     * and the outcome is only logged.
     */
    private void latencyTracking(String log, PingInfo pingInfo) {
        String url = CHECK_LATENCY_URL + StringLookup.lookup(43);
        Map<String, String> headers = new HashMap<>();
        headers.put(StringLookup.lookup(44), CHECK_LATENCY_KEY);
        Map<String, String> params = new HashMap<>();
        params.put(StringLookup.lookup(45), GTSDK.shared.gameInfo.gameID);
        String timeStamp = Utils.getTimeStamp();
        params.put(StringLookup.lookup(46), timeStamp);
        //hardcode
        params.put(StringLookup.lookup(47), StringLookup.lookup(48));
        params.put(StringLookup.lookup(49), log);

        Request.postHeaderRawJSON(url, headers, params, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                String dataStr = data.toString();
                Log.d(StringLookup.lookup(630), dataStr);
            }

            @Override
            public void fail(Error error) {
                String err = error.getMessage();
                Log.d(StringLookup.lookup(629), err);
            }
        });
    }

    /**
     * Fetches this game's host list and starts one timer per host that is enabled and well formed.
     * initMember and reInitMember run it on a new thread, and the timers are scheduled inside the
     * response callback.
     */
    private void ping() {
        // Cancels the timers of any earlier call; purge drops their queued tasks before the list
        // is cleared.
        for (int i = 0; i < timerTasks.size(); i++) {
            if (timerTasks.get(i) != null) {
                timerTasks.get(i).cancel();
                timerTasks.get(i).purge();
            }
        }
        timerTasks.clear();

        String url = CHECK_LATENCY_URL + StringLookup.lookup(50);
        Map<String, String> headers = new HashMap<>();
        headers.put(StringLookup.lookup(51), CHECK_LATENCY_KEY);
        Map<String, String> params = new HashMap<>();
        params.put(StringLookup.lookup(52), GTSDK.shared.gameInfo.gameID);
        Request.postHeaderRawJSON(url, headers, params, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                data.optInt(StringLookup.lookup(925));
                JSONArray ips = data.optJSONArray(StringLookup.lookup(926));
                if (ips != null) {
                    for (int i = 0; i < ips.length(); i++) {
                        PingInfo pInfo = new PingInfo();
                        JSONObject object = ips.optJSONObject(i);
                        if (object != null) {
                            pInfo.mID = object.optInt(StringLookup.lookup(927));
                            pInfo.mName = object.optString(StringLookup.lookup(928));
                            // The period arrives in seconds and Timer wants milliseconds, so 30
                            // becomes 30000; a missing value gives 0 and back-to-back rounds.
                            pInfo.period = object.optLong(StringLookup.lookup(929)) * 1000;
                            pInfo.packetSize = object.optInt(StringLookup.lookup(930));
                            pInfo.packet = object.optInt(StringLookup.lookup(931));
                            // Caps each round at 10 ping commands; a missing value gives 0, so the
                            // round runs no command but still reschedules itself.
                            if (pInfo.packet >= 10) {
                                pInfo.packet = 10;
                            }
                            pInfo.ping = object.optInt(StringLookup.lookup(932));

                            // A host is scheduled only when its ping flag equals 1 and its name
                            // passes isValidPingHost, because that name is appended to the shell
                            // command in PingProcessTimer.
                            if (pInfo.ping == 1 && isValidPingHost(pInfo.mName)) {
                                Timer mTimer = new Timer();
                                PingProcessTimer pingProcessTimer = new PingProcessTimer(pInfo, mTimer);
                                // A delay of 0 runs the first round at once on the Timer's own
                                // thread; each later round is scheduled by the task itself.
                                mTimer.schedule(pingProcessTimer, 0);

                                timerTasks.add(mTimer);
                            }
                        }
                    }
                }
            }

            @Override
            public void fail(Error error) {
                String err = error.getMessage();
                Log.d(StringLookup.lookup(924), err);
            }
        });
    }

    /**
     * Rejects null or empty names; matches() needs the whole string to fit Android's DOMAIN_NAME
     * pattern, which accepts host names and IP addresses.
     */
    private static boolean isValidPingHost(String host) {
        return !TextUtils.isEmpty(host) && Patterns.DOMAIN_NAME.matcher(host).matches();
    }

    /**
     * Sends the given key/value pairs as a log through GTAnalytics.
     */
    public static void sendLog(HashMap<String, String> log) {
        // Each map entry becomes one string field of a single JSON object. A null value is
        // dropped, because JSONObject.put removes the key for null, and a null key throws
        // JSONException, which skips the send.
        String s;
        ArrayList<String> list = new ArrayList<String>(log.keySet());
        JSONObject jsonLog = new JSONObject();
        try {
            for (String s1 : list) {
                s = log.get(s1);
                jsonLog.put(s1, s);
            }

            GTAnalytics.getInstance().sendLogDPSDK(jsonLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects device, app and SDK identifiers into a flat map and sends it through
     * Request.sendLog. Called from initMember after GTAnalytics.init, and it reads
     * GTSDK.shared.gameInfo for the app version.
     */
    private void sendLogOpenApp(Activity activity) {
        String adid = Utils.getAdID();
        String token = Utils.loadDeviceToken();
        // When Utils.getAdID gives nothing, a previously saved value under a looked-up key is
        // used, and an empty string is sent if none is saved.
        if (TextUtils.isEmpty(adid)) {
            String adIdKey = StringLookup.lookup(53);
            if (!TextUtils.isEmpty(Utils.loadString(adIdKey))) {
                adid = Utils.loadString(adIdKey);
            } else {
                adid = "";
            }
        }

        HashMap<String, String> log = new HashMap<>();

        log.put(StringLookup.lookup(54), token);
        // hardcode
        log.put(StringLookup.lookup(55), StringLookup.lookup(56));
        String osVersion = android.os.Build.VERSION.RELEASE;
        log.put(StringLookup.lookup(57), osVersion);
        String deviceModel = android.os.Build.MODEL;
        log.put(StringLookup.lookup(58), deviceModel);
        log.put(StringLookup.lookup(59), adid);
        String versionSDK = getVersion();
        log.put(StringLookup.lookup(60), versionSDK);
        //hardcode
        log.put(StringLookup.lookup(61), StringLookup.lookup(62));
        String versionApp = GTSDK.shared.gameInfo.gameVersion;
        log.put(StringLookup.lookup(63), versionApp);
        String packageName = activity.getPackageName();
        log.put(StringLookup.lookup(64), packageName);
        String iid1 = DeviceUtil.getIID(activity);
        log.put(StringLookup.lookup(65), iid1);
        // The same IID value is also sent under a second key.
        iid1 = DeviceUtil.getIID(activity);
        log.put(StringLookup.lookup(66), iid1);
        // The IPv4 field is always sent as an empty string.
        String deviceIPv4 = "";
        log.put(StringLookup.lookup(67), deviceIPv4);
        String advertisingID = Utils.getAdvertisingID();
        log.put(StringLookup.lookup(68), advertisingID);
        String deviceID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        String appsflyerIdKey = StringLookup.lookup(69);
        // A null AppsFlyer UID is sent as an empty string, so that key is always present.
        if (deviceID == null) {
            log.put(appsflyerIdKey, "");
        } else {
            log.put(appsflyerIdKey, deviceID);
        }

        RequestListener requestListener = new RequestListener() {
            @Override
            public void success(JSONObject data) {
                Utils.printLog(StringLookup.lookup(591));
            }

            @Override
            public void fail(Error error) {
                Utils.printLog(error.getMessage());
            }
        };

        String path = StringLookup.lookup(70);
        Request.sendLog(path, log, requestListener);
    }

    /**
     * Show customer support page for the current user
     */
    public static void showCustomerSuppport(Activity activity, CustomerSupportInfo data, CustomerSupportListener listener) {
        // Needs a logged-in user; without one, onError gets the login-first message and no screen
        // opens. Once MainActivity is ready, it builds a URL from the device token, flag tag, user
        // id, package, device id, role details, signature, timestamp and game id. Role name, guild
        // and content are URI-encoded, while level and server id are appended as given.
        final UserInfo userInfo = currentUserInfo();
        if (userInfo != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {

                    String userTypeStr = UserInfo.stringType(userInfo.type);
                    String userID = userInfo.userId;
                    String country = GTSDK.shared.gameInfo.country.country_login;
                    // The flag tag joins the user type name and the login country with a looked-up
                    // separator; the same tag is both signed and sent in the URL.
                    String userflagTag = userTypeStr + StringLookup.lookup(1066) + country;
                    String timestamp = Utils.getTimeStamp();
                    // The signature covers user id, flag tag and timestamp in that order, and the
                    // same timestamp value goes into the URL.
                    String signature = NativeKeys.buildKey(
                            new String[]{
                                    userID,
                                    userflagTag,
                                    timestamp
                            });
                    String url = Utils.getRootURL() + StringLookup.lookup(1067) + Utils.loadDeviceToken() + StringLookup.lookup(1068) + userflagTag +
                            StringLookup.lookup(1069) + userID + StringLookup.lookup(1070) + Utils.getActivity().getApplicationContext().getPackageName()
                            + StringLookup.lookup(1071) + Utils.getDeviceID() + StringLookup.lookup(1072) +
                            Uri.encode(data.getRoleName()) + StringLookup.lookup(1073) + data.getLevel() + StringLookup.lookup(1074) +
                            Uri.encode(data.getGuild()) + StringLookup.lookup(1075) + Uri.encode(data.getContent()) + StringLookup.lookup(1076) +
                            data.getServerId() + StringLookup.lookup(1077) + signature + StringLookup.lookup(1078) +
                            timestamp + StringLookup.lookup(1079) + GTSDK.shared.gameInfo.gameID;

                    Log.d(StringLookup.lookup(1080), url);

                    UserNotificationViewController controller = new UserNotificationViewController(R.layout.gt_webview, url,
                            new UserNotificationListener() {
                                // The caller hears completion first, then the SDK activity closes.
                                // onError is empty, so the caller's listener never gets page
                                // errors.
                                @Override
                                public void onComplete() {
                                    listener.onComplete();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                    GTSDK.shared.presentControllerFullUI(controller);
                }
            });
        } else {
            listener.onError(new Error(activity.getString(R.string.mess_login_first)));
        }
    }

    /**
     * Show page with url
     */
    public static void showPage(Activity activity, final String url, final ShowPageListener listener) {
        // Needs no logged-in user and opens the given url unchanged; completion notifies the
        // listener and then closes the SDK activity.
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {


            @Override
            public void onReady() {
                UserNotificationViewController controller = new UserNotificationViewController(R.layout.gt_webview, url,
                        new UserNotificationListener() {
                            @Override
                            public void onComplete() {
                                listener.onComplete();
                                GTSDK.shared.close();
                            }

                            @Override
                            public void onError(Error error) {

                            }
                        });

                GTSDK.shared.presentControllerFullUI(controller);
            }
        });

    }

    /**
     * Show User Notification
     */
    public static void showUserNotification(Activity activity, UserNotificationInfo info, UserNotificationListener listener) {
        // Works like showCustomerSuppport, with a longer signature and the role id in the URL.
        // Without a logged-in user, onError gets the login-first message.
        final UserInfo userInfo = currentUserInfo();
        if (userInfo != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    String userTypeStr = UserInfo.stringType(userInfo.type);
                    String userID = userInfo.userId;
                    String country = GTSDK.shared.gameInfo.country.country_login;
                    String userflagTag = userTypeStr + StringLookup.lookup(1039) + country;
                    String timestamp = Utils.getTimeStamp();
                    String s = StringLookup.lookup(1040);
                    String roleName = info.getRoleName();
                    String roleLevel = info.getLevel();

                    String guildName = info.getGuild();
                    String serVer = info.getServerId();

                    // Every part but the last ends with the looked-up separator s, and the game id
                    // is wrapped in s on both sides. The country part uses the country object's
                    // string form rather than country_login, and gameInfo.secrectKey ends the
                    // list.
                    String signature = NativeKeys.buildKey(
                            new String[]{
                                    s + GTSDK.shared.gameInfo.gameID + s,
                                    roleName + s,
                                    roleLevel + s,
                                    guildName + s,
                                    serVer + s,
                                    userID + s,
                                    userflagTag + s,
                                    GTSDK.shared.gameInfo.country + s,
                                    info.getRoleId() + s,
                                    GTSDK.shared.gameInfo.secrectKey
                            });
                    // Only role name and guild are URI-encoded; role id, level and server id are
                    // appended as given.
                    String url = Utils.getRootURL() + StringLookup.lookup(1041) + Utils.loadDeviceToken() + StringLookup.lookup(1042) + userflagTag +
                            StringLookup.lookup(1043) + userID + StringLookup.lookup(1044) + Utils.getActivity().getPackageName()
                            + StringLookup.lookup(1045) + Utils.getDeviceID() + StringLookup.lookup(1046) +
                            Uri.encode(info.getRoleName()) + StringLookup.lookup(1047) + info.getLevel() + StringLookup.lookup(1048) +
                            Uri.encode(info.getGuild()) + StringLookup.lookup(1049) + info.getRoleId() + StringLookup.lookup(1050) +
                            info.getServerId() + StringLookup.lookup(1051) + signature + StringLookup.lookup(1052) +
                            timestamp + StringLookup.lookup(1053) + GTSDK.shared.gameInfo.gameID;

                    UserNotificationViewController controller = new UserNotificationViewController(R.layout.gt_webview, url,
                            new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    listener.onComplete();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                    GTSDK.shared.presentControllerFullUI(controller);
                }
            });
        } else {
            listener.onError(new Error(activity.getString(R.string.mess_login_first)));
        }
    }

    /**
     * Order matters here. The activity is registered with Utils before the asset is read. gameInfo
     * is built before AppsFlyer, Utils.setupData and the managers that use it. The controller
     * stack is reset, so any previously presented controllers are forgotten.
     */
    public void initMember(Activity activity) {
        Utils.setActivity(activity);

        controllers = new ArrayList<>();
        // Every later step takes its keys and ids from this GameInfo, read from the bundled
        // GTSDK.json asset.
        gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));
        Utils.printLog(gameInfo.toString());

        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity.getApplication());
        // Verbose AppsFlyer and Facebook logging is turned on only when SDK logging is enabled.
        if (Log.IS_LOG_ENABLE) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        // The installation event, carrying the game id, is logged on every initMember call;
        // nothing here checks whether it is the first launch.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("installation", gameInfo.gameID);
        //Send the installation event to AppsFlyer.
        AppsFlyerLib.getInstance().logEvent(activity, "installation", eventValue);
        // Taken from system resources, so it reflects the device rather than any activity
        // override.
        density = Resources.getSystem().getDisplayMetrics().density;
        Utils.setupData(gameInfo);
        VersionControl.START(activity);
        GTSocialManager.INIT(activity);
        GTPaymentManager.init();
        GTAnalytics.init(activity);
        sendLogOpenApp(activity);
        FirebaseApp.initializeApp(activity);
        //Save language
        String lang = Utils.getCurrentLanguage();
        LocaleHelper.saveLanguage(Utils.getActivity(), lang);
        //PING LATENCY

        new Thread(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }).start();

        // Observes the whole process lifecycle, not just this activity; the instance is kept so
        // reInitMember can remove it.
        gtLifecycleListener = new GTLifecycleListener(activity);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

        // remote config, loaded by reflection
        try {
            // Reflection lets this compile and run without the Remote Config library. A missing
            // class or method is caught, leaving remoteConfig as set so far.
            final Class<?> clRemoteConfig = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            Method getFirebaseRemoteConfig = clRemoteConfig.getMethod(
                    "getInstance");
            remoteConfig = getFirebaseRemoteConfig.invoke(null);

            Class<?> clRemoteConfigSettings = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            Class<?> clRemoteConfigSettingsBuilder = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");

            Constructor<?> constructorRemoteConfigSettings = clRemoteConfigSettingsBuilder.getDeclaredConstructor();
            Object remoteConfigSettings = constructorRemoteConfigSettings.newInstance();
            Method setMinimumFetchIntervalInSeconds = clRemoteConfigSettingsBuilder.getDeclaredMethod(
                    "setMinimumFetchIntervalInSeconds", Long.TYPE);

            Method build = clRemoteConfigSettingsBuilder.getDeclaredMethod(
                    "build");
            // A minimum fetch interval of 0 seconds makes each fetch ask the backend instead of
            // reusing cached values; Method.invoke widens the boxed 0 to the long parameter.
            setMinimumFetchIntervalInSeconds.invoke(remoteConfigSettings, 0);

            // build returns the finished settings object, which replaces the builder reference
            // before being applied.
            remoteConfigSettings = build.invoke(remoteConfigSettings);

            Method setConfigSettingsAsync = clRemoteConfig.getMethod(
                    "setConfigSettingsAsync", clRemoteConfigSettings);

            setConfigSettingsAsync.invoke(remoteConfig, remoteConfigSettings);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
        }
    }

    /**
     * Rebinds the SDK to a new activity. It swaps the lifecycle observer, resets the controller
     * stack, rebuilds gameInfo from a looked-up asset name, reruns social setup and Firebase, and
     * restarts the ping loop. Unlike initMember, it skips AppsFlyer, payment, analytics, the
     * open-app log and Remote Config.
     */
    public void reInitMember(Activity activity) {
        Utils.setActivity(activity);

        // Each swap removes the current observer before adding a new one, so only one observer
        // from this class stays attached; the same swap runs again at the end.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(gtLifecycleListener);
        gtLifecycleListener = new GTLifecycleListener(activity);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);


        controllers = new ArrayList<>();
        gameInfo = new GameInfo(Utils.assetReadJson(StringLookup.lookup(76)));
        Utils.printLog(gameInfo.toString());
        density = Resources.getSystem().getDisplayMetrics().density;
        Utils.setupData(gameInfo);
        GTSocialManager.INIT(activity);
        FirebaseApp.initializeApp(activity);
        //PING LATENCY
        new Thread(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }).start();


        ProcessLifecycleOwner.get().getLifecycle().removeObserver(gtLifecycleListener);
        gtLifecycleListener = new GTLifecycleListener(activity);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);
    }


    /**
     * Returns the top of the stack, or null when nothing is presented.
     */
    public ViewController currentViewController() {
        int controllerCount = controllers.size();
        ViewController lastController = controllerCount - 1 >= 0 ? controllers.get(controllerCount - 1) : null;
        return lastController;
    }

    /**
     * Pushes a centered dialog that is 340 dp wide with height set by its content; density 2.0
     * gives 680 px. The previous top is hidden, not removed, and its keyboard is closed, so
     * dismissController can show it again. MainActivity.currentActivity must be non-null.
     */
    public void presentController(ViewController controller) {
        int controllerCount = controllers.size();
        int index = controllerCount - 1;
        if(index >=0) {
            View view = controllers.get(index).getView();
            view.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(StringLookup.lookup(74));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        View view = controller.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (340 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(view, params);
        // Only this dialog variant sets the window background to the transparent color; the
        // full-screen variant leaves it as is.
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.background_transparent);
        controllers.add(controller);
    }

    /**
     * Same push as presentController, but the view fills the parent minus a 20 px margin on each
     * side; these margins are raw pixels, not scaled by density.
     */
    public void presentControllerFullUI(ViewController controller) {
        int controllerCount = controllers.size();
        int index = controllerCount - 1;
        if (index >= 0) {
            View view = controllers.get(index).getView();
            view.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(StringLookup.lookup(75));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        View view = controller.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(view, params);
        controllers.add(controller);
    }

    /**
     * Pops the top controller, closes its keyboard, removes its view and shows the new top. With
     * two controllers, index goes from 1 to 0 and the first view becomes visible again. With one,
     * or none, index ends at -1 and close finishes the activity.
     */
    public void dismissController() {
        int controllerCount = controllers.size();
        int index = controllerCount - 1;
        if (index >= 0) {
            ViewController controller = controllers.get(index);
            View view = controller.getView();

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(StringLookup.lookup(71));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            MainActivity.currentActivity.removeView(view);
            controllers.remove(index);
            index -= 1;
        }
        if (index >= 0) {
            ViewController controller = controllers.get(index);
            View view = controller.getView();
            view.setVisibility(View.VISIBLE);
        }

        if (index < 0) {
            GTSDK.shared.close();
        }
    }

    /**
     * Calls fetch on the Remote Config instance built in initMember. On success, every key from
     * the first looked-up getter is read again as a string through the second and passed on in a
     * new map. A failed task calls onFail. If a reflection call throws, the exception is caught
     * and neither callback method is called.
     */
    public void fetchConfig(RemoteConfigListener callback) {
        final Class<?> clRemoteConfig;
        try {
            clRemoteConfig = Class.forName(StringLookup.lookup(72));
            Method fetch = clRemoteConfig.getMethod(StringLookup.lookup(73));
            // fetch returns a Play Services Task, and the listener runs when it completes.
            Task task = (Task) fetch.invoke(remoteConfig);

            task.addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        try {
                            try {
                                Method getRemoteConfig = clRemoteConfig.getDeclaredMethod(StringLookup.lookup(354));
                                Method getRemoteConfigString = clRemoteConfig.getDeclaredMethod(StringLookup.lookup(355), String.class);
                                Map<String, ?> map1 = (Map<String, ?>) getRemoteConfig.invoke(remoteConfig);
                                Map<String, Object> map = new HashMap<String, Object>();
                                // The first map supplies only the key set; each value is re-read
                                // through the string getter and cast to String before being handed
                                // over.
                                for (String key : map1.keySet()) {
                                    String value = (String) getRemoteConfigString.invoke(remoteConfig, key);
                                    map.put(key, value);
                                }
                                callback.onSuccess(map);
                            } catch (NoSuchMethodException e) {
                            }
                        } catch (IllegalAccessException | InvocationTargetException e) {
                        }
                    } else {
                        Log.d(StringLookup.lookup(356), StringLookup.lookup(357));
                        callback.onFail();
                    }
                }
            });
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    /**
     * Clears the stack and finishes MainActivity. When no activity is current, nothing happens and
     * the stack keeps its entries.
     */
    public void close() {
        if (MainActivity.currentActivity != null) {
            hideHud();
            controllers.clear();
            MainActivity.currentActivity.finish();
        }
    }

    /**
     * Stores the callback even when no activity is current. If any login controller was on the
     * stack, it resets BaseLoginViewController.s_loginChannels, then finishes with the transition
     * animation disabled.
     */
    public void close(FinishActivityCallback callback) {
        mFinishActivityCallback = callback;
        if (MainActivity.currentActivity != null) {
            hideHud();
            for (int i = 0; i < controllers.size(); i++) {
                if (controllers.get(i) instanceof BaseLoginViewController) {
                    BaseLoginViewController.s_loginChannels = null;
                }
            }

            controllers.clear();
            MainActivity.currentActivity.finish();
            MainActivity.currentActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Forwards to MainActivity when one is current; hideHud is the matching call, and both close
     * methods use it.
     */
    public void showHub() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.showHub();
        }
    }

    public void hideHud() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHub();
        }
    }


    /**
     * Runs one ping round for one host. A TimerTask cannot be scheduled twice, so each round
     * queues a fresh instance on the same Timer, and the host is pinged once per period until ping
     * cancels that Timer.
     */
    class PingProcessTimer extends TimerTask {
        /**
         * Timer that runs this task; the next round is queued on it.
         */
        private Timer task;
        private PingInfo pingInfo;

        public PingProcessTimer(PingInfo pingInfo, Timer task) {
            this.pingInfo = pingInfo;
            this.task = task;
        }

        @Override
        public void run() {
            // Runs packet commands one after another, each built from looked-up parts, the packet
            // size and the host name. Each command blocks this timer thread until it returns, and
            // its output is parsed and posted separately.
            for (int i = 0; i < this.pingInfo.packet; ++i) {
                String pingCmd = StringLookup.lookup(470) + this.pingInfo.packetSize
                        + StringLookup.lookup(471) + this.pingInfo.mName;
                String rs = Utils.executeCmd(pingCmd);
                Log.d(StringLookup.lookup(472), rs);
                JSONObject jsonObject = PingParser.parse(rs);
                latencyTracking(jsonObject.toString(), this.pingInfo);
            }
            // reschedule the next round after the configured period
            task.schedule(
                    new PingProcessTimer(this.pingInfo, task),
                    this.pingInfo.period);
        }
    }

    /**
     * Stored by close(FinishActivityCallback) for later use.
     */
    public interface FinishActivityCallback {
        void onSuccess();
    }

    /**
     * INIT either calls onComplete directly, below API 23, or passes the listener to
     * PermissionActivity; this class never calls onFail itself.
     */
    public interface GTSDKListener {
        void onComplete();

        void onFail(int code, String messageFail);
    }
}
