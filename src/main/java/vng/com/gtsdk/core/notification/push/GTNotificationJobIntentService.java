/*
 * Handles push messages off the main thread as JobIntentService work. enqueueWork schedules an
 * Intent under one fixed job ID, and onHandleWork reads the RemoteMessage stored under
 * FCM_REMOTE_MSG. handlePushMessage then extracts a title, a body and optional icon and sound
 * resource names, and sendNotification passes them to NotificationUIHelper. Messages with a
 * notification payload take their title and body from it. Data-only messages take them from data
 * keys and fall back to the app name for the title.
 */
package vng.com.gtsdk.core.notification.push;

import lookup.strings.StringLookup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;

public class GTNotificationJobIntentService extends JobIntentService {

    private static final String TAG = "GTNotificationJobIntent";
    /**
     * Every enqueue for this class passes this same ID, since JobIntentService expects one stable
     * ID per service class.
     */
    private static final int JOB_ID = 1000;

    /**
     * Senders must put the RemoteMessage extra under this key; GTFirebaseMessagingService uses
     * this same field.
     */
    public static String FCM_REMOTE_MSG = StringLookup.get(404);

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GTNotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String message = StringLookup.get(416) + intent + StringLookup.get(417);
        Log.d(StringLookup.get(418), message);
        // A missing extra yields null, which handlePushMessage ignores.
        RemoteMessage remoteMessage = intent.getParcelableExtra(FCM_REMOTE_MSG);
        handlePushMessage(remoteMessage);
    }

    private void handlePushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            String strTag = StringLookup.get(405) + remoteMessage.getFrom();
            Log.d(StringLookup.get(406), strTag);
            final String soundKey = StringLookup.get(407), smallIconKey = StringLookup.get(408), largeIconKey = StringLookup.get(409);

            // These defaults can become null when a data key is absent, because Map.get returns
            // null. NotificationUIHelper tests them with TextUtils.isEmpty, which treats null as
            // empty, so its default icon and sound then apply.
            String largeIconName = "";//notification icon name image
            String smallIconName = "";//notification smallIcon name image
            String smallSoundName = "";//notification sound name

            String strMess;
            if (remoteMessage.getNotification() != null) {
                strMess = StringLookup.get(410) + remoteMessage.getNotification().getBody();
                Log.d(StringLookup.get(406), strMess);
                String strMessage = remoteMessage.getNotification().getBody();
                String titleString = remoteMessage.getNotification().getTitle();

                // In this branch the data map supplies only icon and sound names; title and body
                // come from the notification payload.
                if (remoteMessage.getData().size() > 0) {//Nhận image notify data
                    largeIconName = remoteMessage.getData().get(largeIconKey);
                    smallIconName = remoteMessage.getData().get(smallIconKey);
                    smallSoundName = remoteMessage.getData().get(soundKey);
                }
                sendNotification(titleString, strMessage, largeIconName, smallIconName, smallSoundName);
            } else {//Khi để Notification empty, Notification handled in BackGround
                if (remoteMessage.getData().size() > 0) { // Nếu data có notify ( tại server)
                    strTag = StringLookup.get(411) + remoteMessage.getData();
                    Log.d(StringLookup.get(406), strTag);

                    String bodyNotify = remoteMessage.getData().get(StringLookup.get(412));
                    String titleNotify = remoteMessage.getData().get(StringLookup.get(413));
                    largeIconName = remoteMessage.getData().get(largeIconKey);
                    smallIconName = remoteMessage.getData().get(smallIconKey);
                    smallSoundName = remoteMessage.getData().get(soundKey);

                    // Nếu tên Title để Empty => tự động thêm tên trò chơi
                    if (TextUtils.isEmpty(titleNotify)) {
                        // Uses the service's application context, since no activity is involved at
                        // this point.
                        titleNotify = GameInfo.getAppName(getApplicationContext());
                    }
                    // With an empty body nothing is shown.
                    if (!TextUtils.isEmpty(bodyNotify)) {
                        sendNotification(titleNotify, bodyNotify, largeIconName, smallIconName, smallSoundName);
                    }
                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received Remote Message.
     */
    private void sendNotification(String title, String messageBody, String largeIconName, String smallIconName, String sound) {
        // A literal "null" string, which can arrive from string-converted server data, counts as a
        // missing title just like an empty one.
        if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
            title = GameInfo.getAppName(Utils.getActivity());
        }
        try {
            // A null body throws here and falls into the catch below, so no notification is shown
            // for it.
            if (!messageBody.equalsIgnoreCase("null")){
                NotificationUIHelper util = new NotificationUIHelper(title, messageBody);
                util.setSmallIcon(smallIconName)
                        .setLargeIcon(largeIconName)
                        .setSound(sound)
                        .show(getApplicationContext());
            } else {
                System.out.println(StringLookup.get(414) + messageBody);
            }
        } catch (Exception e) {
            // Any failure in building or showing the notification is only printed and never
            // rethrown to the job.
            System.out.println(StringLookup.get(415) + e.getMessage());
        }
    }
}
