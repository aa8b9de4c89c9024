/*
 * Loads the channel settings JSON once per process and keeps it, with the application context, in
 * static fields that the other helpers read. init must run before getContext or getXGDeviceId are
 * used, while getConfig also works earlier. The device id is a random UUID saved in a private
 * preferences file, so it stays the same across launches until the app's data is cleared.
 */
package com.syverio.client.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The channel's settings, read once from assets/syverio.json (xgAppId, xgAuthUrl, xgDataUrl,
 * channelId, ...), and this install's device id. The SDK's starts call init with their context.
 */
public class XGInfo {

    private static final String CONFIG_FILE = "syverio.json";

    /**
     * The application context rather than the caller's activity, so holding it in a static field
     * does not keep an activity alive.
     */
    private static Context context;

    private static JSONObject config;

    public static synchronized void init(Context c) {
        context = c.getApplicationContext();
        // A later init only refreshes the context; the settings are never read again.
        if (config == null) {
            // Set before reading, so a missing or malformed file still leaves an empty object and
            // is not retried on the next init.
            config = new JSONObject();
            try {
                Scanner scanner = new Scanner(context.getAssets().open(CONFIG_FILE), "UTF-8").useDelimiter("\\A");
                config = new JSONObject(scanner.next());
                scanner.close();
            } catch (Exception e) {
                XGLog.w("read " + CONFIG_FILE + " failed: " + e);
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The settings, empty before init. A host may change a value here, e.g. point xgAuthUrl at
     * another server.
     */
    public static synchronized JSONObject getConfig() {
        return config == null ? new JSONObject() : config;
    }

    public static String getXGAuthUrl() {
        return getConfig().optString("xgAuthUrl");
    }

    /**
     * A UUID made on first use and kept for this install.
     */
    public static synchronized String getXGDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences("syverio", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
