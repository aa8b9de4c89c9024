/*
 * Sends one AppsFlyer event carrying a user id, product id, product name, quantity and revenue.
 * All five are passed as given, as strings, under fixed keys.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    public static void SendAFLogTracking(Context context,String uid, String proId, String proName, String qty, String revenue) {
        // Any exception from building or logging the event is caught and only printed, so the
        // caller never learns the event failed.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(StringLookup.lookup(396), uid);
            eventValue.put(StringLookup.lookup(397), proId);
            eventValue.put(StringLookup.lookup(398), proName);
            eventValue.put(StringLookup.lookup(399), qty);
            eventValue.put(StringLookup.lookup(400), revenue);
            AppsFlyerLib.getInstance().logEvent(context, StringLookup.lookup(401), eventValue);

            Utils.printLog(StringLookup.lookup(402));
        } catch (Exception e) {
            Utils.printLog(StringLookup.lookup(403) + e.getMessage());
        }
    }
}
