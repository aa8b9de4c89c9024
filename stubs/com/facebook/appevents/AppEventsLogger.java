package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's event logger, which can't be had here. It sends nothing: each
 * event is logged and kept in events as "name params" ("name valueToSum params" when a value is
 * given; a purchase is named "purchase" with "amount currency") for a test to read.
 */
public class AppEventsLogger {
    private static final String TAG = "FacebookStandIn";
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Events are only kept in memory and never queued or flushed, unlike the SDK.
     */
    public void logEvent(String name, Bundle params) {
        keep(name + " " + params);
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
        keep(name + " " + valueToSum + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        keep("purchase " + amount.toPlainString() + " " + currency.getCurrencyCode() + " " + params);
    }

    private static void keep(String event) {
        Log.d(TAG, "logEvent " + event);
        events.add(event);
    }
}
