/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is wrapped in an explicit
 * Intent to GTNotificationJobIntentService and queued there instead of being handled here. Each
 * new registration token is logged, saved through Utils, and passed to the AppsFlyer SDK.
 */
package vng.com.gtsdk.core.notification.push.fcm;

import lookup.strings.StringLookup;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.GTNotificationJobIntentService;

/**
 * Đây là service dùng để nhận noti từ FIREBASE
 */
public class GTFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ComponentName componentName = new ComponentName(getApplication().getPackageName(), GTNotificationJobIntentService.class.getName());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // RemoteMessage is Parcelable, and it is stored under the same key the job service reads
        // it back from.
        intent.putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, remoteMessage);
        GTNotificationJobIntentService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String strTag = StringLookup.get(326) + s;
        Log.d(StringLookup.get(327), strTag);
        // Khi được khởi tạo token mới, lưu trữ token vào share
        Utils.saveDeviceToken(getApplicationContext(), s);
        // The AppsFlyer SDK uses this token to send its own uninstall-tracking pushes.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }
}
