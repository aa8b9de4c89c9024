package com.google.firebase;

import android.content.Context;
import android.util.Log;

/** Stand-in for Firebase's app object, which can't be had here: initializing it is logged. */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Only logs and keeps one instance; no Firebase services are set up.
        Log.d("FirebaseStandIn", "initializeApp " + context.getPackageName());
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
