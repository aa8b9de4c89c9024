package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (attribution and event tracking), which can't be had here. It
 * sends nothing: each call is logged, and each event is kept in events as "name params" for a
 * test to read. The install id is made once per process.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * New on each process start, whereas the AppsFlyer SDK keeps its UID across launches.
     */
    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The second argument is the conversion listener; the code passes null. */
    public void init(String devKey, Object conversionListener, Context context) {
        Log.d(TAG, "init " + devKey);
    }

    public void start(Application application) {
        Log.d(TAG, "start");
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.d(TAG, "setMinTimeBetweenSessions " + seconds);
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.d(TAG, "logEvent " + name + " " + values);
        events.add(name + " " + values);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d(TAG, "updateServerUninstallToken " + token);
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public String getSdkVersion() {
        // A fixed string, not a real SDK version.
        return "stand-in";
    }
}
