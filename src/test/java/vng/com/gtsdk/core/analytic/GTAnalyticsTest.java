/*
 * Checks analytics calls after init against the event lists that FirebaseAnalytics and
 * AppEventsLogger record as strings. A login event keeps the caller's params and adds s291 and
 * s275, and an empty custom event name logs nothing. Facebook purchase and checkout events carry
 * amount, currency and product, and sendLog and fetchConfig touch neither list nor the listener.
 */
package vng.com.gtsdk.core.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.RemoteConfigListener;
import vng.com.gtsdk.SdkTest;

public class GTAnalyticsTest extends SdkTest {
    /**
     * Throws when the list is empty, which would mean no event was recorded.
     */
    private static String last(java.util.List<String> events) {
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsReachFirebaseAndFacebook() {
        init();
        Bundle params = new Bundle();
        params.putString("level", "3");
        GTAnalytics.getInstance().firebaseEventLogin(params);
        String login = last(FirebaseAnalytics.events);
        assertTrue(login, login.startsWith("s292 ") && login.contains("level=3") && login.contains("s291=s292") && login.contains("s275=s292"));

        // Comparing the counts shows the empty-named event is dropped, not logged.
        int firebaseCount = FirebaseAnalytics.events.size();
        GTAnalytics.getInstance().firebaseCustomEvent("", new Bundle());
        assertEquals(firebaseCount, FirebaseAnalytics.events.size());

        // With the user from storeUser, the purchase below carries s247=u42.
        storeUser();
        GTAnalytics.getInstance().facebookEventPurchased("gem.pack", 4.99, "USD");
        String purchase = last(AppEventsLogger.events);
        // The purchase writes 4.99 with fifteen decimals, as 4.990000000000000, while the checkout
        // below keeps 4.99 as given.
        assertTrue(purchase, purchase.startsWith("purchase 4.990000000000000 USD") && purchase.contains("s245=gem.pack") && purchase.contains("s247=u42"));
        GTAnalytics.getInstance().facebookEventInitiatedCheckout("gem.pack", 4.99, "USD");
        assertTrue(last(AppEventsLogger.events).startsWith("s227 4.99 "));
    }

    @Test
    public void sendLogAndRemoteConfig() {
        init();
        int firebaseCount = FirebaseAnalytics.events.size();
        int facebookCount = AppEventsLogger.events.size();
        HashMap<String, String> log = new HashMap<>();
        log.put("action", "open");
        // goes to the SDK's log socket only; GTSDK.json sets no client token, so there is none
        GTSDK.sendLog(log);
        assertEquals(firebaseCount, FirebaseAnalytics.events.size());
        assertEquals(facebookCount, AppEventsLogger.events.size());

        // no remote-config library is present: fetchConfig ends without a call
        GTSDK.shared.fetchConfig(new RemoteConfigListener() {
            public void onSuccess(Map<String, Object> prams) { calls.add("config"); }
            public void onFail() { calls.add("config failed"); }
        });
        assertTrue(calls.isEmpty());
    }
}
