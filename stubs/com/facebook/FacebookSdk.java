package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's set-up calls, which can't be had here: each call is logged.
 * Events go through com.facebook.appevents.AppEventsLogger.
 */
public class FacebookSdk {
    private static final String TAG = "FacebookStandIn";

    public static void sdkInitialize(Context context) {
        // Only logs; nothing is initialized, unlike the SDK.
        Log.d(TAG, "sdkInitialize " + context.getPackageName());
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.d(TAG, "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.d(TAG, "addLoggingBehavior " + behavior);
    }
}
