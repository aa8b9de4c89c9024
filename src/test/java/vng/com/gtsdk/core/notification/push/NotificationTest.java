/*
 * Runs the SDK's push paths after init on Robolectric's notification, job and alarm services. A
 * new Firebase token is stored and passed on, and a remote message only queues a job. The job
 * service, given the message, posts a notification on a new high-importance channel named after
 * its title, or posts nothing when the body is missing or null. Local pushes are scheduled by
 * Utils.setAlarmManager, shown by LocalNotificationReceiver only within their own minute, and set
 * again from storage on the boot broadcast. latest finds the newest notification by channel count,
 * so each post must add exactly one channel.
 */
package vng.com.gtsdk.core.notification.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import vng.com.gtsdk.R;
import vng.com.gtsdk.SdkTest;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.fcm.GTFirebaseMessagingService;
import vng.com.gtsdk.core.notification.push.localpush.LocalNotificationReceiver;

/**
 * Push messages (Firebase stand-in -> job -> notification) and local pushes (alarms -> receiver),
 * as Robolectric's NotificationManager and AlarmManager record them.
 */
public class NotificationTest extends SdkTest {
    /**
     * The game's NotificationManager; its shadow records every posted notification and channel.
     */
    private NotificationManager notifications;

    @Before
    public void device() {
        init();
        notifications = game.getSystemService(NotificationManager.class);
        ShadowContextImpl device = Shadow.extract(((ContextWrapper) game.getApplication()).getBaseContext());
        // The code asks for the notification service by a hidden name: the device here offers it
        // under that name's placeholder, as the tests grant the permissions by theirs.
        device.setSystemService("s621", notifications);
    }

    /** The notification posted last: each one is posted on a channel of its own, numbered. */
    private Notification latest() {
        // With n channels, the newest notification is on gt_notification followed by n, for
        // example gt_notification2 after the second post.
        String channel = "gt_notification" + notifications.getNotificationChannels().size();
        return shadowOf(notifications).getAllNotifications().stream().filter(n -> n.getChannelId().equals(channel)).findFirst().get();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text null instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void pushMessage() {
        GTFirebaseMessagingService messaging = Robolectric.buildService(GTFirebaseMessagingService.class).create().get();
        // The token is saved as the device token and passed on, as the AppsFlyerStandIn log line
        // shows.
        messaging.onNewToken("token-1");
        assertEquals("token-1", Utils.loadDeviceToken());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerStandIn").stream().anyMatch(log -> log.msg.equals("updateServerUninstallToken token-1")));

        RemoteMessage sale = new RemoteMessage("sender", "Sale", "Gems at half price", Map.of("s408", "ic_play"));
        messaging.onMessageReceived(sale);
        // The message only queues a job for GTNotificationJobIntentService; no notification exists
        // until the job's work is handled.
        JobInfo job = game.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(GTNotificationJobIntentService.class.getName(), job.getService().getClassName());
        // the system runs the job with the work that was enqueued (Robolectric's scheduler keeps
        // only the job, so the test hands the message over as the work)
        GTNotificationJobIntentService service = Robolectric.buildService(GTNotificationJobIntentService.class).create().get();
        // The work intent carries the message under FCM_REMOTE_MSG, as the enqueued work would.
        service.onHandleWork(new Intent().putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, sale));
        Notification notification = latest();
        assertEquals("Sale", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Gems at half price", text(notification, Notification.EXTRA_TEXT));
        NotificationChannel channel = notifications.getNotificationChannel(notification.getChannelId());
        assertEquals("Sale", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // the tap opens the activity that the SDK is on
        assertEquals(Utils.getActivity().getClass().getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a data-only message: the body from the data, the game's name for an empty title
        service.onHandleWork(new Intent().putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG,
                new RemoteMessage("sender", null, null, Map.of("s412", "Come back", "s413", ""))));
        assertEquals("Game", text(latest(), Notification.EXTRA_TITLE));
        assertEquals("Come back", text(latest(), Notification.EXTRA_TEXT));
        // icons and sounds are named under hidden resource types (placeholders here): the defaults
        assertEquals(R.drawable.gt_ic_vng, latest().getSmallIcon().getResId());
        // no body in the data, or the body "null": nothing is posted
        service.onHandleWork(new Intent().putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG,
                new RemoteMessage("sender", null, null, Map.of("s413", "Hello"))));
        service.onHandleWork(new Intent().putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG,
                new RemoteMessage("sender", "Hello", "null", Map.of())));
        // Two channels, one for each earlier post, show that neither of the last two messages was
        // posted.
        assertEquals(2, notifications.getNotificationChannels().size());
    }

    @Test
    public void localPush() throws Exception {
        // the bootstrap's local pushes, scheduled as the login form schedules them: ids 1 to n,
        // daily from their time
        long now = System.currentTimeMillis();
        // For example, at 55 s past the minute the test sleeps 5 s and starts at the next minute's
        // first second, leaving the whole minute for the receiver's check.
        if (now % 60_000 > 50_000) {
            // the receiver compares hour and minute: start in a new minute, not at a minute's end
            Thread.sleep(60_000 - now % 60_000);
            now = System.currentTimeMillis();
        }
        // The arguments are content, trigger time and id: one alarm at now and one an hour later,
        // each repeating daily.
        Utils.setAlarmManager("Your energy is full", now, 1);
        Utils.setAlarmManager("Your daily reward", now + 3600_000, 2);
        List<ScheduledAlarm> scheduled = shadowOf(Utils.getActivity().getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(now, scheduled.get(0).getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());

        // the first goes off: the system hands its intent to the receiver, which shows the content
        Context app = game.getApplicationContext();
        // The receiver gets the intent saved in the alarm's PendingIntent, with the extras the
        // alarm would deliver.
        new LocalNotificationReceiver().onReceive(app, shadowOf(scheduled.get(0).operation).getSavedIntent());
        assertEquals("Your energy is full", text(latest(), Notification.EXTRA_TEXT));
        assertEquals("Game", text(latest(), Notification.EXTRA_TITLE));
        // The notification is posted under id 1, the same number as the alarm's id.
        assertEquals(latest(), shadowOf(notifications).getNotification(1));
        // the second, delivered now and not at its time (hour and minute): nothing is shown
        new LocalNotificationReceiver().onReceive(app, shadowOf(scheduled.get(1).operation).getSavedIntent());
        // Still one channel: the second alarm's time is an hour off, so the receiver posts
        // nothing.
        assertEquals(1, notifications.getNotificationChannels().size());

        // after a reboot the alarms are gone; the boot broadcast sets the stored ones again (its
        // action is a hidden string: the device here sends the placeholder)
        new LocalNotificationReceiver().onReceive(app, new Intent("s349"));
        List<ScheduledAlarm> rearmed = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, rearmed.size());
        // The rearmed second alarm keeps request code 2, its content under s350 and its trigger
        // time, so the stored alarms come back whole.
        assertEquals(2, shadowOf(rearmed.get(1).operation).getRequestCode());
        assertEquals("Your daily reward", shadowOf(rearmed.get(1).operation).getSavedIntent().getStringExtra("s350"));
        assertEquals(now + 3600_000, rearmed.get(1).getTriggerAtMs());
    }
}
