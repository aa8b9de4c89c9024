package vng.com.gtsdk.core.notification.push;

import lookup.strings.StringLookup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

/**
 * Chained builder for one notification: the setters return this, and show() builds and posts it.
 * Every failure inside show() is caught and only logged.
 */
public class NotificationUIHelper {

    private String mTitle;
    private String mMessage;
    private String mSmallIcon = "";
    private String mLargeIcon = "";
    private Uri mUriLargeIcon = null;
    private String mSound = "";
    private boolean mBigText = false;
    private Intent mNotificationIntent = null;

    /**
     * This is static, so it is shared by all instances. setNotificationId changes the id for every
     * later show(), and posting with an id already on screen replaces that notification.
     */
    private static int NOTIFICATION_ID = 100;//id cua NotificationUIHelper
    private static final String TAG = "NotificationUIHelper";
    /**
     * Preference key under which the per-notification channel counter is stored.
     */
    private String CHANNEL_COUNTER_KEY = StringLookup.get(616);

    /**
     * Create a NotificationUIHelper
     *
     * @param title title
     * @param msg   message
     */
    public NotificationUIHelper(String title, String msg) {
        this.mTitle = title;
        this.mMessage = msg;
    }

    /**
     * Set the big text flag
     */
    public NotificationUIHelper setBigTextStyle(boolean mBigText) {
        this.mBigText = mBigText;
        return this;
    }

    /**
     * Set the large icon that is shown in the NotificationUIHelper
     *
     * @param icon URI
     * @return current util object
     */
    public NotificationUIHelper setLargeIcon(Uri icon) {
        mUriLargeIcon = icon;
        return this;
    }

    /**
     * Set the large icon that is shown in the NotificationUIHelper
     *
     * @param icon The resource name.
     * @return current util object
     */
    public NotificationUIHelper setLargeIcon(String icon) {
        mLargeIcon = icon;
        return this;
    }

    /**
     * Set a custom NotificationUIHelper ID
     *
     * @param id The ID of the NotificationUIHelper
     * @return current util object
     */
    public NotificationUIHelper setNotificationId(int id) {
        NOTIFICATION_ID = id;
        return this;
    }

    /**
     * Set a custom intention when user click at NotificationUIHelper
     *
     * @param notificationIntent The intention you want
     * @return current util object
     */
    public NotificationUIHelper setNotificationIntent(Intent notificationIntent) {
        this.mNotificationIntent = notificationIntent;
        return this;
    }

    /**
     * Set small icon that is shown on the Title bar, Left of the NotificationUIHelper
     *
     * @param icon The resource name.
     * @return current util object
     */
    public NotificationUIHelper setSmallIcon(String icon) {
        mSmallIcon = icon;
        return this;
    }

    /**
     * Set the notification sound
     *
     * @param sound The resource name.
     * @return current util object
     */
    public NotificationUIHelper setSound(String sound) {
        this.mSound = sound;
        return this;
    }

    public void show(Context context) {
        try {
            //check if msg not null
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) {
                return;
            }
            Intent notificationIntent;
            // Without a current activity, the package's launch intent is used. That is null for a
            // package with no launcher activity, and show() then returns below.
            if (Utils.getActivity() == null) {
                String packName = context.getPackageName();
                notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packName);
            } else {
                notificationIntent = new Intent(context, Utils.getActivity().getClass());
            }

            if (notificationIntent == null) return;
            //FLAG_ACTIVITY_SINGLE_TOP	if the activity is already running, do not create another task. Override onNewIntent() in the activity to receive notification.
            //FLAG_ACTIVITY_CLEAR_TOP	if the activity is already running, any other activities above it will be closed. Override onNewIntent() in the activity to handle the notification intention.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent;
            if (mNotificationIntent == null) {
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent, and the newest intent's extras overwrite older ones.
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // A custom intent set through setNotificationIntent is used as is; the flags above
                // are not applied to it.
                contentIntent = PendingIntent.getActivity(context, 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Bitmap largeIcon = null;
            String resType = StringLookup.get(617);
            if (!TextUtils.isEmpty(mLargeIcon)) {
                // getIdentifier returns 0 for an unknown name, and then no large icon is set.
                int resId = context.getResources().getIdentifier(mLargeIcon, resType, context.getPackageName());
                if (resId != 0) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), resId);
                }
            }
            int smallIcon = R.drawable.gt_ic_vng;//Default icon

            if (!TextUtils.isEmpty(mSmallIcon)) {
                smallIcon = context.getResources().getIdentifier(mSmallIcon, resType, context.getPackageName());
                if (smallIcon == 0)//Nếu server trả sai tên image thì dùng ảnh default
                    smallIcon = R.drawable.gt_ic_vng;//Default icon
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//Default setting

            if (!TextUtils.isEmpty(mSound)) {
                String packagePath = context.getPackageName();
                // If the sound name resolves, it becomes a resource URI for this package.
                // Otherwise the system default notification sound stays.
                int resId = context.getResources().getIdentifier(mSound, StringLookup.get(618), packagePath);
                if (resId != 0) {
                    soundUri = Uri.parse(StringLookup.get(619) + packagePath + StringLookup.get(620) + resId);
                }
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(StringLookup.get(621));
            if (manager != null) {
                String channelID = context.getString(R.string.default_notification_channel_id);
                // Each call creates a new channel, numbered by a stored counter. If the stored
                // value is 0 the counter starts at 1; a stored 4 gives 5 and the channel id is the
                // default id plus "5". A channel's sound and importance cannot change once it
                // exists, so a fresh channel lets each notification carry its own sound.
                int channelCode = Utils.loadInt(context, CHANNEL_COUNTER_KEY);
                if (channelCode != 0) {
                    channelCode = channelCode + 1;
                } else {
                    channelCode = 1;
                }
                Utils.saveInt(context, channelCode, CHANNEL_COUNTER_KEY);
                channelID = channelID + channelCode;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel takes this notification's title and message as its name and
                    // description, and those show in the system notification settings.
                    String channelName = mTitle;
                    String channelDescription = mMessage;
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
                    channel.setDescription(channelDescription);
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    if (soundUri != null) {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .build();
                        channel.setSound(soundUri, audioAttributes);
                    }
                    // Register the channel with the system
                    manager.createNotificationChannel(channel);

                }
                // Below Android O the channel id is ignored, so sound and icons come only from
                // this builder.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelID)
                        .setSmallIcon(smallIcon)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(mMessage)
                        .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                        .setContentTitle(mTitle)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);

                //check large icon
                if (largeIcon != null) {
                    notificationBuilder.setLargeIcon(largeIcon);
                }
                //check sound
                if (soundUri != null) {
                    notificationBuilder.setSound(soundUri);
                }
                Notification notification = notificationBuilder.build();
                // The static id is used, so a notification with the same id replaces the earlier
                // one.
                manager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            String strTag = StringLookup.get(622) + e.getMessage();
            Log.w(StringLookup.get(623), strTag);
        }
    }
}
