/*
 * Writes debug, info and warning lines to logcat under one fixed tag, so the SDK's output can be
 * filtered by that tag.
 */
package com.syverio.client.api.utils;

import android.util.Log;

/**
 * 渠道SDK日志
 */
public class XGLog {

    private static final String TAG = "syverio";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
