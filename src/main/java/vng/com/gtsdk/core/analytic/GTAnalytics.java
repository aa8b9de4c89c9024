/*
 * Routes game analytics events to Facebook's AppEventsLogger and to Firebase Analytics, and
 * mirrors each event as JSON over web socket connections. One instance lives in a static field:
 * init(context) always replaces it, while getInstance() and sendEvent(context) create it only when
 * absent. The constructors open up to three GTWebSocket connections, keyed by looked-up names,
 * storing null for any whose client token is empty, so every send checks its entry before use. The
 * typed event helpers put a marker entry into the bundle and hand off to firebaseCustomEvent or
 * facebookCustomEvent, which add identifiers, push the JSON to a socket and then log to the SDK;
 * stop() disconnects every non-null socket.
 */
package vng.com.gtsdk.core.analytic;

import text.lookup.StringLookup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.MathContext;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.socket.GTWebSocket;

/**
 * Holds the two SDK loggers plus the socket map; all event methods are instance methods, so
 * callers reach them through the static instance.
 */
public class GTAnalytics {
    /**
     * Public and mutable; init overwrites it on every call, and the two factory methods fill it
     * only when it is null.
     */
    public static GTAnalytics instance = null;
    /**
     * Only the Context constructor assigns the two loggers; the no-argument constructor leaves
     * both null.
     */
    private AppEventsLogger facebookAnalytics = null;
    private FirebaseAnalytics firebaseAnalytics = null;
    /**
     * Values can be null because initSocketSDK returns null for an empty token, so lookups must
     * test the value, not just the key.
     */
    private HashMap<String, GTWebSocket> sockets = new HashMap<>();


    /**
     * All three sockets share one try block, so if one initSocketSDK call throws, the later puts
     * are skipped and the map holds only the entries made before it; the catches only print, so
     * construction itself never fails.
     */
    private GTAnalytics(){
        try {
            sockets.put(StringLookup.get(177), initSocketSDK(StringLookup.get(178), GTSDK.shared.gameInfo.clientToken));
            sockets.put(StringLookup.get(179), initSocketSDK(StringLookup.get(180), GTSDK.shared.gameInfo.facebookClientToken));
            sockets.put(StringLookup.get(181), initSocketSDK(StringLookup.get(182), GTSDK.shared.gameInfo.googleFirebaseClientToken));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same socket setup as the no-argument constructor, followed by logger creation outside the
     * try, so the loggers exist even when socket setup threw part way.
     */
    private GTAnalytics(Context context){
        try {
            sockets.put(StringLookup.get(183), initSocketSDK(StringLookup.get(184), GTSDK.shared.gameInfo.clientToken));
            sockets.put(StringLookup.get(185), initSocketSDK(StringLookup.get(186), GTSDK.shared.gameInfo.facebookClientToken));
            sockets.put(StringLookup.get(187), initSocketSDK(StringLookup.get(188), GTSDK.shared.gameInfo.googleFirebaseClientToken));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        facebookAnalytics = AppEventsLogger.newLogger(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Creates the instance through the no-argument constructor when none exists yet, which opens
     * sockets but assigns no loggers.
     */
    public static GTAnalytics getInstance(){
        if( instance == null ) {
            instance = new GTAnalytics();
        }
        return instance;
    }

    /**
     * Each call builds a fresh instance with new socket connections and replaces whatever the
     * static field held.
     */
    public static void init(Context context) {
        instance = new GTAnalytics(context);
    }

    // Returns null when no client token is configured.
    private GTWebSocket initSocketSDK(String url, String clientToken) throws Exception {
        // Steps run in a fixed order: mode, then token, then init, then connect, and the returned
        // socket is already connecting. The token must be non-null because isEmpty is called on it
        // directly.
        String tag = StringLookup.get(189);
        Log.d(tag, StringLookup.get(190));
        if(!clientToken.isEmpty()){
            GTWebSocket gtWebSocket = new GTWebSocket();
            gtWebSocket.setMode(url);
            gtWebSocket.setToken(clientToken);
            gtWebSocket.init();
            gtWebSocket.connect();
            return gtWebSocket;
        }else{
            Log.d(tag, StringLookup.get(191));
            return null;
        }
    }

    /**
     * Unlike init, this keeps an existing instance and uses the context only when it has to create
     * one.
     */
    public static GTAnalytics sendEvent(Context context) {
        if( instance == null ) {
            instance = new GTAnalytics(context);
        }
        return instance;
    }

    @Deprecated
    public void customEvent(String event, Bundle params) {
        firebaseCustomEvent(event, params);
    }

    /**
     * Mutates the caller's bundle before using it: the event name, the Firebase ID under two keys
     * when present, and the app instance ID are added in place. An empty name only logs a debug
     * line, so nothing is sent anywhere; the name must be non-null.
     */
    public void firebaseCustomEvent(String event, Bundle params){
        if(!event.isEmpty()){
            params.putString(StringLookup.get(275), event);

            // Utils.getFirebaseID is read three times, and the same value ends up under two
            // different keys.
            if(!TextUtils.isEmpty(Utils.getFirebaseID())){
                String firebaseID = Utils.getFirebaseID();
                params.putString(StringLookup.get(276), firebaseID);
                String fuid = Utils.getFirebaseID();
                params.putString(StringLookup.get(277), fuid);
            }

            // Added even when the ID is null or empty, unlike the Firebase ID above.
            String firebaseAppInstanceId = Utils.firebaseAppInstanceId;
            params.putString(StringLookup.get(278), firebaseAppInstanceId);
            String socketKey = StringLookup.get(279);
            // The socket gets the bundle as JSON before Firebase logs it, so both see the same
            // enriched parameters.
            if (sockets.get(socketKey) != null) {
                sockets.get(socketKey).sendMessage(Utils.convertBundleToJson(params));
            }

            firebaseAnalytics.logEvent(event, params);
        }else{
            Log.d(StringLookup.get(280), StringLookup.get(281));
        }

    }

    /**
     * The event name is written under its own key here, and firebaseCustomEvent adds it again
     * under the event key, so the bundle carries it twice.
     */
    public void firebaseEventLogin(Bundle params){
        String paramKey = StringLookup.get(291);
        String eventName = StringLookup.get(292);
        params.putString(paramKey, eventName);
        firebaseCustomEvent(eventName, params);
    }

    @Deprecated
    public void login(Bundle params){
        firebaseEventLogin(params);
    }

    /**
     * Same pattern as the other typed helpers: one fixed key/value marker, then a fixed event name
     * through firebaseCustomEvent.
     */
    public void firebaseEventEarnVirtualCurrency(Bundle params){
        params.putString(StringLookup.get(282), StringLookup.get(283));
        firebaseCustomEvent(StringLookup.get(284), params);
    }

    @Deprecated
    public void earnVirtualCurrency(Bundle params){
        firebaseEventEarnVirtualCurrency(params);
    }

    public void firebaseEventSpendVirtualCurrency(Bundle params){
        params.putString(StringLookup.get(293), StringLookup.get(294));
        firebaseCustomEvent(StringLookup.get(295), params);
    }

    @Deprecated
    public void spendVirtualCurrency(Bundle params){
        firebaseEventSpendVirtualCurrency(params);
    }

    /**
     * Every deprecated wrapper in this class forwards unchanged to its firebase-prefixed
     * counterpart.
     */
    public void firebaseEventTutorialBegin(Bundle params){
        params.putString(StringLookup.get(296), StringLookup.get(297));
        firebaseCustomEvent(StringLookup.get(298), params);
    }

    @Deprecated
    public void tutorialBegin(Bundle params){
        firebaseEventTutorialBegin(params);
    }

    public void firebaseEventTutorialComplete(Bundle params){
        params.putString(StringLookup.get(299), StringLookup.get(300));
        firebaseCustomEvent(StringLookup.get(301), params);
    }

    @Deprecated
    public void tutorialComplete(Bundle params){
        firebaseEventTutorialComplete(params);
    }

    public void firebaseEventLevelUp(Bundle params){
        params.putString(StringLookup.get(288), StringLookup.get(289));
        firebaseCustomEvent(StringLookup.get(290), params);
    }

    @Deprecated
    public void levelUp(Bundle params){
        firebaseEventLevelUp(params);
    }

    public void firebaseEventJoinGroup(Bundle params) {
        params.putString(StringLookup.get(285), StringLookup.get(286));
        firebaseCustomEvent(StringLookup.get(287), params);
    }

    @Deprecated
    public void joinGroup(Bundle params){
        firebaseEventJoinGroup(params);
    }

    /**
     * Mirrors firebaseCustomEvent, but enriches with the Facebook social module's app ID under two
     * keys, only when that module is registered and its ID is non-empty.
     */
    public void facebookCustomEvent(String event, Bundle params){
        if(!event.isEmpty()) {
            params.putString(StringLookup.get(192), event);
            SocialModule moduleFacebook = GTSocialManager.shared.getModule(StringLookup.get(193));
            if (moduleFacebook != null) {
                String facebookId = moduleFacebook.socialAppID;
                if (!TextUtils.isEmpty(facebookId)) {
                    params.putString(StringLookup.get(194), facebookId);
                    params.putString(StringLookup.get(195), facebookId);
                }
            }

            // Looked up by its own key at send time; a missing or null entry silently skips the
            // socket message.
            String socketKey = StringLookup.get(196);
            if (sockets.get(socketKey) != null) {
                sockets.get(socketKey).sendMessage(Utils.convertBundleToJson(params));
            }

            // Called after the socket send, so the JSON and the Facebook event carry the same
            // bundle contents.
            facebookAnalytics.logEvent(event, params);
        }else{
            Log.d(StringLookup.get(197), StringLookup.get(198));
        }
    }

    /**
     * Builds its own bundle and logs directly instead of going through facebookCustomEvent, so no
     * empty-name check applies and the value to sum is passed as a separate argument.
     */
    public void facebookEventInitiatedCheckout(String contentId, double valueToSum, String currency){
        Bundle params = new Bundle();
        params.putString(StringLookup.get(218), contentId);
        params.putString(StringLookup.get(219), StringLookup.get(220));
        String contentKey = StringLookup.get(221);
        String contentValue = StringLookup.get(222);
        params.putString(contentKey, contentValue);
        // The same looked-up content value is stored under two keys.
        params.putString(StringLookup.get(223), contentValue);
        params.putString(StringLookup.get(224), currency);
        // Falls back to an empty string when the current user has no ID; currentUserInfo() is read
        // twice.
        String userId = "";
        if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)){
            userId = GTSDK.currentUserInfo().userId;
        }
        params.putString(StringLookup.get(225), userId);

        // The event name is also stored in the bundle under its own key.
        String nameKey = StringLookup.get(226);
        String name = StringLookup.get(227);
        params.putString(nameKey, name);

        SocialModule moduleFacebook = GTSocialManager.shared.getModule(StringLookup.get(228));
        if (moduleFacebook != null) {
            String facebookId = moduleFacebook.socialAppID;
            if (!TextUtils.isEmpty(facebookId)) {
                params.putString(StringLookup.get(229), facebookId);
                params.putString(StringLookup.get(230), facebookId);
            }
        }

        facebookAnalytics.logEvent(name, valueToSum, params);
        // Added only after the Facebook call, for the socket copy; for example valueToSum 4.99
        // becomes the string "4.99".
        params.putString(StringLookup.get(231), String.valueOf(valueToSum));
        String socketKey = StringLookup.get(232);
        if(sockets.get(socketKey) != null){
            sockets.get(socketKey).sendMessage(Utils.convertBundleToJson(params));
        }
    }

    public void facebookEventLogin(Bundle params){
        String paramKey = StringLookup.get(239);
        String eventName = StringLookup.get(240);
        params.putString(paramKey, eventName);
        facebookCustomEvent(eventName, params);
    }

    public void facebookEventLevelUp(Bundle params) {
        params.putString(StringLookup.get(236), StringLookup.get(237));
        facebookCustomEvent(StringLookup.get(238), params);
    }

    public void facebookEventEarnVirtualCurrency(Bundle params){
        params.putString(StringLookup.get(215), StringLookup.get(216));
        facebookCustomEvent(StringLookup.get(217), params);
    }

    public void facebookEventJoinGroup(Bundle params) {
        params.putString(StringLookup.get(233), StringLookup.get(234));
        facebookCustomEvent(StringLookup.get(235), params);
    }

    public void facebookEventSpendVirtualCurrency(Bundle params){
        params.putString(StringLookup.get(255), StringLookup.get(256));
        facebookCustomEvent(StringLookup.get(257), params);
    }

    public void facebookEventTutorialBegin(Bundle params) {
        params.putString(StringLookup.get(264), StringLookup.get(265));
        facebookCustomEvent(StringLookup.get(266), params);
    }

    public void facebookEventTutorialComplete(Bundle params) {
        params.putString(StringLookup.get(267), StringLookup.get(268));
        facebookCustomEvent(StringLookup.get(269), params);
    }

    /**
     * All four values arrive as strings and are stored as given; the user ID is added with the
     * same empty-string fallback used elsewhere.
     */
    public void facebookEventSpentCredits(String paramAmount, String paramCreditsType, String paramContentId, String paramContentType){
        Bundle params = new Bundle();
        params.putString(StringLookup.get(258), paramContentId);
        params.putString(StringLookup.get(259), paramContentType);
        params.putString(StringLookup.get(260), paramAmount);
        params.putString(StringLookup.get(261), paramCreditsType);
        String userId = "";
        if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)){
            userId = GTSDK.currentUserInfo().userId;
        }
        params.putString(StringLookup.get(262), userId);
        facebookCustomEvent(StringLookup.get(263), params);
    }

    /**
     * Builds its bundle like facebookEventInitiatedCheckout, but logs through logPurchase, which
     * needs a decimal amount and a Currency.
     */
    public void facebookEventPurchased(String productId, double amount, String currency) {
        Bundle parameters = new Bundle();
        parameters.putString(StringLookup.get(241), StringLookup.get(242));
        parameters.putString(StringLookup.get(243), StringLookup.get(244));
        parameters.putString(StringLookup.get(245), productId);
        parameters.putString(StringLookup.get(246), currency);
        String userId = "";
        if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)){
            userId = GTSDK.currentUserInfo().userId;
        }
        parameters.putString(StringLookup.get(247), userId);
        parameters.putString(StringLookup.get(248), StringLookup.get(249));

        SocialModule moduleFacebook = GTSocialManager.shared.getModule(StringLookup.get(250));
        if(moduleFacebook != null){
            String facebookId = moduleFacebook.socialAppID;
            if(!TextUtils.isEmpty(facebookId)){
                parameters.putString(StringLookup.get(251), facebookId);
                parameters.putString(StringLookup.get(252), facebookId);
            }
        }

        // DECIMAL64 rounds the double's exact binary value to 16 significant digits; for example
        // 0.1 becomes 0.1000000000000000 rather than its full binary expansion.
        BigDecimal valueFacebook = new BigDecimal(amount,
                MathContext.DECIMAL64);

        // Currency.getInstance needs a valid ISO 4217 code and throws otherwise, which stops both
        // the Facebook log and the socket send below.
        Currency currencyFaceBook = Currency.getInstance(currency);
        facebookAnalytics.logPurchase(valueFacebook, currencyFaceBook, parameters);
        // Written as the plain double text, for example 9.99 becomes "9.99", and only after
        // logPurchase.
        parameters.putString(StringLookup.get(253), String.valueOf(amount));
        String socketKey = StringLookup.get(254);
        if(sockets.get(socketKey) != null){
            sockets.get(socketKey).sendMessage(Utils.convertBundleToJson(parameters));
        }
    }

    /**
     * The caller supplies the third value directly; the current user ID is still added separately.
     */
    public void facebookEventUnlockedAchievement(String id, String description, String fuid) {
        Bundle parameters = new Bundle();
        parameters.putString(StringLookup.get(270), fuid);
        parameters.putString(StringLookup.get(271), id);
        parameters.putString(StringLookup.get(272), description);
        String userId = "";
        if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)){
            userId = GTSDK.currentUserInfo().userId;
        }
        parameters.putString(StringLookup.get(273), userId);
        facebookCustomEvent(StringLookup.get(274), parameters);
    }

    public void facebookEventAchievedLevel(String level, String contentType, String description) {
        Bundle parameters = new Bundle();
        parameters.putString(StringLookup.get(199), description);
        parameters.putString(StringLookup.get(200), level);
        parameters.putString(StringLookup.get(201), contentType);
        String userId = "";
        if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)){
            userId = GTSDK.currentUserInfo().userId;
        }
        parameters.putString(StringLookup.get(202), userId);
        facebookCustomEvent(StringLookup.get(203), parameters);
    }

    /**
     * The success flag selects one of two looked-up strings, and the id is stored under two keys.
     */
    public void facebookEventCompletedTurorial(String id, String tutorialname, boolean success) {
        Bundle parameters = new Bundle();
        parameters.putString(StringLookup.get(207), id);
        String finished = success ? StringLookup.get(208) : StringLookup.get(209);
        parameters.putString(StringLookup.get(210), finished);
        parameters.putString(StringLookup.get(211), id);
        parameters.putString(StringLookup.get(212), tutorialname);
        String userId = "";
        if(!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)){
            userId = GTSDK.currentUserInfo().userId;
        }
        parameters.putString(StringLookup.get(213), userId);
        facebookCustomEvent(StringLookup.get(214), parameters);
    }

    /**
     * The only parameterised Facebook helper that adds no user ID.
     */
    public void facebookEventCompletedRegistration(String method, String description) {
        Bundle parameters = new Bundle();
        parameters.putString(StringLookup.get(204), method);
        parameters.putString(StringLookup.get(205), description);
        facebookCustomEvent(StringLookup.get(206), parameters);
    }

    /**
     * Forwards the given JSON unchanged to one socket, with no SDK logging and no added
     * identifiers.
     */
    public void sendLogDPSDK(JSONObject data) {
        String socketKey = StringLookup.get(302);
        if (sockets.get(socketKey) != null) {
            sockets.get(socketKey).sendMessage(data);
        }
    }

    /**
     * Disconnects each non-null socket but leaves the map entries and the static instance in
     * place.
     */
    public void stop(){
        Log.d(StringLookup.get(303), StringLookup.get(304));
        for (Map.Entry<String, GTWebSocket> entry : sockets.entrySet()) {
            if(entry.getValue() != null){
                entry.getValue().disconnect();
            }
        }
    }

}
