package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which can't be had here. It sends nothing: each event is logged
 * and kept in events as "name params" for a test to read.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Any name is kept; Firebase Analytics drops events with invalid or reserved names.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseStandIn", "logEvent " + name + " " + params);
        events.add(name + " " + params);
    }
}
