/*
 * Static toolbox behind the SDK. It keeps the current activity, which most helpers use as their
 * context, so setActivity must run before alerts, strings, context-free storage, ids or version
 * reads. Save methods take the value before the key. It also builds an HTTP client whose requests
 * can be redirected at run time, works out the language to use, reads device and advertising ids
 * off the main thread, and keeps a stored list of daily local-push alarms beside their
 * AlarmManager entries.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.BuildConfig;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.notification.push.localpush.LocalNotificationReceiver;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * Shared helpers of the SDK: the current activity, alerts, storage, ids, URLs and local pushes.
 * Everything is kept in one preferences file named after the package.
 */
public class Utils {
    /**
     * Name of the preferences file that LocaleHelper also uses through preferences().
     */
    private static final String PREFERENCES = "vng.com.gtsdk";
    private static final String DEVICE_TOKEN = "GTDeviceToken";
    private static final String DEVICE_ID = "GTDeviceID";
    /**
     * Key of the last advertising id read, kept so that getAdvertisingID has a value while a new
     * read is still pending.
     */
    private static final String AD_ID = "GAID";
    /**
     * Key of the stored JSON array of {id, content, timer} alarm entries.
     */
    private static final String ALARMS = "GTLocalPushAlarms";
    /**
     * Name of the system property that getHttpClient reads.
     */
    private static final String SERVER = "vng.gtsdk.server";
    /**
     * Minimum password length, also filled into the too-short message.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * Points at whichever activity was set last; helpers without a context argument throw
     * NullPointerException before it is set.
     */
    private static Activity activity;
    private static String userURL = "";
    /**
     * volatile because readAdID writes it on a background thread while other threads read it in
     * getAdID.
     */
    private static volatile String adID = "";

    /**
     * Languages the SDK offers; the language picker lists them in this order.
     */
    public static List<String> lang = new ArrayList<>(Arrays.asList("vi", "en"));
    /**
     * Firebase app instance id, added to the Firebase events; empty until a caller sets it.
     */
    public static String firebaseAppInstanceId = "";

    /**
     * Receives the code picked in showChooseLanguageDialog, e.g. "en".
     */
    public interface DialogPickItem {
        void onPicked(String data);
    }

    //----------------------------------------------------------------------------------------#
    // Activity and UI
    //----------------------------------------------------------------------------------------#
    public static void setActivity(Activity value) {
        activity = value;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread; running inline
        // then keeps the call synchronous.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A new Handler for each call is enough, since it is only used to post to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static View createView(int layout) {
        // Inflated without a parent, so layout parameters on the layout's root are ignored until
        // the view is added somewhere.
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    public static String getString(int res) {
        return activity.getString(res);
    }

    public static String getString(int res, Object... args) {
        return activity.getString(res, args);
    }

    /**
     * Logs only when the app's metadata turns logging on (Log.IS_LOG_ENABLE), which needs an
     * activity to read.
     */
    public static void printLog(String message) {
        if (activity != null && Log.IS_LOG_ENABLE) {
            android.util.Log.d(Log.TAG, String.valueOf(message));
        }
    }

    /**
     * Logs the exception and returns, so the caller carries on.
     */
    public static void throwException(Exception ex) {
        // String.valueOf keeps a null message from breaking the log call, and the stack trace is
        // logged with it.
        android.util.Log.e(Log.TAG, String.valueOf(ex.getMessage()), ex);
    }

    public static void showAlert(String message) {
        showAlert(null, message, getString(R.string.button_ok), null);
    }

    public static void showAlert(String message, int button, GTDialog.GTDialogAction action) {
        showAlert(null, message, getString(button), action);
    }

    /**
     * A null title shows the default announcement title.
     */
    public static void showAlert(String title, String message, String button, GTDialog.GTDialogAction action) {
        showAlert(title, message, button, action, null, null);
    }

    /**
     * The buttons sit in argument order; a null cancel button is left out.
     */
    public static void showAlert(final String title, final String message, final String okButton, final GTDialog.GTDialogAction okAction,
                                 final String cancelButton, final GTDialog.GTDialogAction cancelAction) {
        // Captured now, so the dialog uses the activity current at call time even if another is
        // set before the posted task runs.
        final Activity context = activity;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GTDialog.Builder builder = new GTDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(okButton, okAction);
                if (cancelButton != null) {
                    builder.setPositiveButton(cancelButton, cancelAction);
                }
                // The builder only gathers the settings; the dialog takes them through setBuilder
                // before show.
                GTDialog dialog = new GTDialog(context);
                dialog.setBuilder(builder);
                dialog.show();
            }
        });
    }

    /**
     * Lists the languages of lang, each in its own language, and hands the picked code on.
     */
    public static void showChooseLanguageDialog(final DialogPickItem listener) {
        final Activity context = activity;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String[] names = new String[lang.size()];
                for (int i = 0; i < names.length; i++) {
                    Locale locale = new Locale(lang.get(i));
                    // e.g. "en" is listed as "English".
                    names[i] = locale.getDisplayLanguage(locale);
                }
                new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes names, which was built from lang in the same order, so it
                        // maps back to the matching code.
                        listener.onPicked(lang.get(which));
                    }
                }).show();
            }
        });
    }

    /**
     * Window size in pixels.
     */
    public static Point getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Point.x holds the width and y the height, in the current orientation.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    //----------------------------------------------------------------------------------------#
    // Storage: value first, then key
    //----------------------------------------------------------------------------------------#
    static SharedPreferences preferences(Context context) {
        // Package-private so that LocaleHelper can share the same file.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int loadInt(String key) {
        return loadInt(activity, key);
    }

    /**
     * 0 when nothing is stored.
     */
    public static int loadInt(Context context, String key) {
        // A key saved with another type makes getInt throw ClassCastException.
        return preferences(context).getInt(key, 0);
    }

    public static void saveInt(int value, String key) {
        saveInt(activity, value, key);
    }

    public static void saveInt(Context context, int value, String key) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * null when nothing is stored.
     */
    public static String loadString(String key) {
        // A key saved with another type makes getString throw ClassCastException.
        return preferences(activity).getString(key, null);
    }

    public static void saveString(String value, String key) {
        // apply updates memory at once and writes to disk later, so a following load already sees
        // the value.
        preferences(activity).edit().putString(key, value).apply();
    }

    public static void removeString(String key) {
        preferences(activity).edit().remove(key).apply();
    }

    public static ModelInfo loadModel(String key, Class<? extends ModelInfo> cls) {
        return loadModel(activity, key, cls);
    }

    /**
     * Rebuilds the model from its stored JSON through the class's (String) constructor; null when
     * nothing is stored.
     */
    public static ModelInfo loadModel(Context context, String key, Class<? extends ModelInfo> cls) {
        String json = preferences(context).getString(key, null);
        // TextUtils.isEmpty also treats a stored "" as nothing stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The model class needs a public constructor that takes the JSON string; without one
            // the error is logged and null returned.
            return cls.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            throwException(e);
        }
        return null;
    }

    public static void saveModel(ModelInfo model, String key) {
        // Stores toJson's output, which loadModel passes back to the (String) constructor, so the
        // two have to agree.
        saveString(model.toJson(), key);
    }

    public static void removeModel(String key) {
        removeString(key);
    }

    /**
     * The push token, or "" before one arrives.
     */
    public static String loadDeviceToken() {
        return preferences(activity).getString(DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String token) {
        // Takes its own context, so it works before setActivity has run.
        preferences(context).edit().putString(DEVICE_TOKEN, token).apply();
    }

    //----------------------------------------------------------------------------------------#
    // Configuration
    //----------------------------------------------------------------------------------------#

    /**
     * Takes the game's language list when it has one, and starts reading the advertising id so
     * that it is ready for the first logs.
     */
    public static void setupData(GameInfo gameInfo) {
        // A null or empty language list from the game leaves the current list, so this never
        // empties lang.
        if (gameInfo.language != null && gameInfo.language.languages != null && gameInfo.language.languages.length > 0) {
            // A new ArrayList, so later changes to lang do not write into the game's array.
            lang = new ArrayList<>(Arrays.asList(gameInfo.language.languages));
        }
        // Called for its side effect, and it needs the activity set, since it reads the activity's
        // application context.
        getAdID();
    }

    /**
     * Rebuilds the SDK when its instance was lost, as MainActivity does.
     */
    public static void reInitSDK(Activity value) {
        // Only when the instance is gone; an existing one is left untouched.
        if (GTSDK.shared == null) {
            GTSDK.shared = new GTSDK();
            GTSDK.shared.reInitMember(value);
        }
    }

    /**
     * The asset's text, or "" when it can't be read.
     */
    public static String assetReadJson(String name) {
        try {
            // read joins the lines with \n, so a final line break in the asset is dropped.
            return read(activity.getAssets().open(name));
        } catch (IOException e) {
            throwException(e);
        }
        return "";
    }

    public static String getRootURL() {
        return "https://sdk.sdkvendor.example/";
    }

    public static String getUserURL() {
        // "" until setUserURL is called.
        return userURL;
    }

    public static void setUserURL(String url) {
        userURL = url;
    }

    /**
     * Without the system property vng.gtsdk.server the client changes nothing. With it (e.g.
     * "http://127.0.0.1:40123") every request goes to that scheme, host and port, keeping its path
     * and query.
     */
    public static OkHttpClient getHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read at each request, so the setting may change while the process runs.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                // Reads the process-wide property, which is set with System.setProperty.
                String server = System.getProperty(SERVER);
                if (TextUtils.isEmpty(server)) {
                    return chain.proceed(request);
                }
                // HttpUrl.get throws IllegalArgumentException on a value that is not an http or
                // https URL, so a malformed setting makes requests fail.
                HttpUrl target = HttpUrl.get(server);
                // The path and query stay as they were, and only the scheme, host and port come
                // from the property; a property without a port gives its scheme's default, 80 or
                // 443.
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
        return builder.build();
    }

    /**
     * The first of these that is in lang: the language the user picked, the game's default (from
     * the country), the device's; else the first of lang.
     */
    public static String getCurrentLanguage() {
        // loadString gives null when nothing is saved, and indexOf(null) is -1 unless lang holds a
        // null, so that case falls through to the next step.
        String language = loadString(strings.table.StringLookup.get(651));
        // Each step checks membership in lang; e.g. with lang [vi, en], a saved "fr" and a game
        // default "en" give "en", while no game info and a device language of "ja" give "vi".
        if (lang.indexOf(language) < 0 && GTSDK.shared != null && GTSDK.shared.gameInfo != null && GTSDK.shared.gameInfo.language != null) {
            language = GTSDK.shared.gameInfo.language.Default;
        }
        if (lang.indexOf(language) < 0) {
            language = Locale.getDefault().getLanguage();
        }
        return lang.indexOf(language) < 0 ? lang.get(0) : language;
    }

    /**
     * The language the SDK's screens are shown in.
     */
    public static String getUserLanguage() {
        // Unlike getCurrentLanguage, the result is not checked against lang.
        return LocaleHelper.getLanguage(activity);
    }

    public static Store getStore() {
        // An ordinal outside Store's range throws ArrayIndexOutOfBoundsException, e.g. STORE 2
        // with only two values.
        return Store.values()[BuildConfig.STORE];
    }

    /**
     * "" when the package can't be read.
     */
    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        // versionName may be missing from the manifest, which also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode as text, e.g. "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo() {
        try {
            // Needs setActivity first.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throwException(e);
        }
        return null;
    }

    //----------------------------------------------------------------------------------------#
    // Device, ids and time
    //----------------------------------------------------------------------------------------#

    /**
     * Unix time in seconds.
     */
    public static String getTimeStamp() {
        // Integer division truncates, e.g. 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            // getBytes("UTF-8") declares UnsupportedEncodingException, hence the catch; "" comes
            // back only when hashing fails.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a Byte unsigned, so negative bytes also give two digits, e.g. -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throwException(e);
        }
        return "";
    }

    /**
     * Made once (DeviceUtil's install id, or a random one) and then kept.
     */
    public static String getDeviceID() {
        // An empty stored id counts as none and is generated again.
        String deviceID = loadString(DEVICE_ID);
        if (TextUtils.isEmpty(deviceID)) {
            // Needs setActivity; the stored result lets later calls skip DeviceUtil.
            deviceID = DeviceUtil.getUniqueDeviceIDMarshmallow(activity);
            saveString(deviceID, DEVICE_ID);
        }
        return deviceID;
    }

    /**
     * The advertising id read so far, or "" while it is still unknown. Play services must not be
     * asked on the main thread, so from there the read runs on a thread of its own.
     */
    public static String getAdID() {
        // Stays empty until a read succeeds, and each call while it is empty starts a fresh read.
        if (TextUtils.isEmpty(adID)) {
            final Context context = activity.getApplicationContext();
            // From the main thread the first call returns "", and the value appears on a later
            // call.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readAdID(context);
                    }
                }).start();
            } else {
                // Off the main thread the read blocks, so the id is known by the time this returns
                // if the read worked.
                readAdID(context);
            }
        }
        return adID;
    }

    private static void readAdID(Context context) {
        try {
            // getAdvertisingIdInfo blocks on Play services and throws when they are missing or
            // unavailable, which the catch covers.
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            // An empty id leaves both the field and the stored copy unchanged.
            if (!TextUtils.isEmpty(id)) {
                adID = id;
                preferences(context).edit().putString(AD_ID, id).apply();
            }
        } catch (Exception e) {
            throwException(e);
        }
    }

    /**
     * The advertising id, else the one stored earlier, else "".
     */
    public static String getAdvertisingID() {
        String id = getAdID();
        // Covers the main-thread case, where the read is still pending.
        if (TextUtils.isEmpty(id)) {
            id = loadString(AD_ID);
        }
        // loadString gives null when nothing is stored, which is turned into "".
        return id == null ? "" : id;
    }

    /**
     * The instance id that Firebase knows the app by.
     */
    public static String getFirebaseID() {
        return DeviceUtil.getIID(activity);
    }

    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // wrap converts arrays and collections to JSONArray and maps to JSONObject; a
                // value it cannot convert comes back null, and put then leaves the key out.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                // One bad entry is logged and skipped, and the rest are still copied.
                throwException(e);
            }
        }
        return json;
    }

    /**
     * Runs the command and returns its standard output, "" when it can't run.
     */
    public static String executeCmd(String command) {
        try {
            // exec splits the command on whitespace and runs no shell, so pipes, quotes and
            // redirection are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            // Output is read fully before waitFor, so a process that fills its pipe is drained;
            // only standard output is returned.
            String output = read(process.getInputStream());
            process.waitFor();
            return output;
        } catch (IOException | InterruptedException e) {
            throwException(e);
        }
        return "";
    }

    private static String read(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder out = new StringBuilder();
        String line;
        // Lines are joined with \n and the final line break is dropped, e.g. "a\nb\n" gives
        // "a\nb".
        while ((line = reader.readLine()) != null) {
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(line);
        }
        // Closing the reader also closes the underlying stream.
        reader.close();
        return out.toString();
    }

    /**
     * Each check returns the message to show, or null when the value is fine.
     */
    public static String checkEmail(String email) {
        // EMAIL_ADDRESS checks the shape of the text only, not whether the mailbox exists.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return getString(R.string.gt_mess_invalid_email);
        }
        return null;
    }

    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return getString(R.string.mess_missing_password);
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            // The minimum is filled into the message, e.g. "abc" (3 < 6) returns the
            // short-password text with 6 in it.
            return getString(R.string.gt_mess_short_password, PASSWORD_MIN_LENGTH);
        }
        return null;
    }

    public static String confirmPassword(String password, String rePassword) {
        // password must not be null; a null rePassword counts as a mismatch.
        if (!password.equals(rePassword)) {
            return getString(R.string.gt_mess_password_not_match);
        }
        return null;
    }

    /**
     * A time in seconds as dd/MM/yyyy.
     */
    public static String getDate(long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds, and the day shown
        // depends on the device's time zone.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(seconds * 1000));
    }

    public static Calendar getDateTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        // Takes milliseconds, unlike getDate, which takes seconds.
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    //----------------------------------------------------------------------------------------#
    // Local pushes: one daily alarm per id, stored as one list so that ids and contents keep the
    // same order for LocalNotificationReceiver
    //----------------------------------------------------------------------------------------#
    public static void setAlarmManager(String content, long time, int id) {
        // Needs setActivity first.
        setAlarmManager(activity, content, time, id);
    }

    /**
     * Repeats daily from time (ms); the receiver shows content when the hour and minute match.
     * Setting an id again replaces its alarm and stored content.
     */
    public static void setAlarmManager(Context context, String content, long time, int id) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(lookup.strings.StringLookup.get(350), content);
        intent.putExtra(lookup.strings.StringLookup.get(351), time);
        // The id is the PendingIntent request code, so one id maps to one alarm and
        // FLAG_UPDATE_CURRENT swaps in the new extras; FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First fires at time and then every INTERVAL_DAY; a time already past fires right away,
        // and repeating alarms are inexact on newer Android, so delivery may drift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);

        // The old entry for this id is removed first, so the list holds each id once, with the new
        // entry at the end.
        JSONArray alarms = removeAlarm(loadAlarms(context), id);
        try {
            // "timer" holds the start time in ms, which loadAlarmContent reads back.
            alarms.put(new JSONObject().put("id", id).put("content", content).put("timer", time));
        } catch (JSONException e) {
            throwException(e);
        }
        preferences(context).edit().putString(ALARMS, alarms.toString()).apply();
    }

    public static void cancelAlarmManager(int id) {
        // cancel finds the alarm because this intent matches the one set (same component, same
        // request code); extras play no part in the match.
        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // The stored entry is removed even when no alarm was scheduled.
        JSONArray alarms = removeAlarm(loadAlarms(activity), id);
        preferences(activity).edit().putString(ALARMS, alarms.toString()).apply();
    }

    public static List<Integer> loadListAlarmID() {
        return loadListAlarmID(activity);
    }

    public static List<Integer> loadListAlarmID(Context context) {
        JSONArray alarms = loadAlarms(context);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < alarms.length(); i++) {
            // optInt gives 0 when an entry has no id.
            ids.add(alarms.optJSONObject(i).optInt("id"));
        }
        return ids;
    }

    public static ArrayList<BootInfo.LocalPush> loadAlarmContent(Context context) {
        JSONArray alarms = loadAlarms(context);
        ArrayList<BootInfo.LocalPush> contents = new ArrayList<>();
        for (int i = 0; i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            // Index i here is the same alarm as index i in loadListAlarmID.
            contents.add(new BootInfo.LocalPush(alarm.optString("content"), alarm.optLong("timer")));
        }
        return contents;
    }

    /**
     * Forgets every stored alarm; the alarms themselves are cancelled by cancelAlarmManager.
     */
    public static void removeAllAlarmContent(Context context) {
        preferences(context).edit().remove(ALARMS).apply();
    }

    private static JSONArray loadAlarms(Context context) {
        try {
            // The "[]" default turns an unset key into an empty list; a corrupt value is logged
            // and also read as empty.
            return new JSONArray(preferences(context).getString(ALARMS, "[]"));
        } catch (JSONException e) {
            throwException(e);
        }
        return new JSONArray();
    }

    private static JSONArray removeAlarm(JSONArray alarms, int id) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < alarms.length(); i++) {
            // Builds a new array instead of removing in place, keeping the other entries' order;
            // e.g. ids [3,5,3] without 3 give [5].
            if (alarms.optJSONObject(i).optInt("id") != id) {
                kept.put(alarms.optJSONObject(i));
            }
        }
        return kept;
    }
}
