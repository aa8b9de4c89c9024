package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Play services' API client, which can't be had here: it connects to nothing and
 * logs what it is asked. Sign-in goes through com.google.android.gms.auth.api.Auth.
 */
public class GoogleApiClient {
    private static final String TAG = "PlayServicesStandIn";

    public void connect() {
        // Only logs; no connection is made and no connection callbacks run.
        Log.d(TAG, "connect");
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api, Object options) {
            Log.d(TAG, "addApi " + api + " " + options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
