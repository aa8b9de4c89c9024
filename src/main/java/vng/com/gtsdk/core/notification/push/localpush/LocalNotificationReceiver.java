/*
 * Handles two kinds of broadcast. One action re-registers every saved local alarm, pairing each
 * saved content and timer with the saved alarm ID at the same index. Any other intent counts as a
 * fired alarm. Its message is shown through NotificationUIHelper only when the current hour and
 * minute match the scheduled ones, and a stored counter supplies each notification's ID.
 */
package vng.com.gtsdk.core.notification.push.localpush;

import lookup.strings.StringLookup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

/**
 * Broadcast Receiver between boot device and android, do some events when devices boot and events need to repeat
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private String NUMBER_NOTIFY = StringLookup.get(348);
    private int MAX_NOTIFY = 1000;//Default for max notify

    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringLookup.get(349).equals(intent.getAction())) {//Khi khoi dong don
            // Both lists must be in the same order, and listId must be at least as long as alarms,
            // or get(i) throws.
            List<Integer> listId = Utils.loadListAlarmID(context);
            ArrayList<BootInfo.LocalPush> alarms = Utils.loadAlarmContent(context);
            for (int i = 0; i < alarms.size(); i++) {
                Utils.setAlarmManager(context, alarms.get(i).content, alarms.get(i).timer, listId.get(i));
            }
            return;
        }
        Bundle data = intent.getExtras();
        if (data != null) {
            String message = data.getString(StringLookup.get(350));
            long time = data.getLong(StringLookup.get(351));
            if (!TextUtils.isEmpty(message)) {
                long currentTime = System.currentTimeMillis();

                // Only hour and minute are compared, not the date. An alarm set for 08:30 shows
                // when delivered at 08:30, but not when delivered at 08:31.
                int hourCompare = Utils.getDateTime(currentTime).get(Calendar.HOUR_OF_DAY);
                int minuteCompare = Utils.getDateTime(currentTime).get(Calendar.MINUTE);

                int hourAlarm = Utils.getDateTime(time).get(Calendar.HOUR_OF_DAY);
                int minuteAlarm = Utils.getDateTime(time).get(Calendar.MINUTE);

                if (hourCompare == hourAlarm && minuteCompare == minuteAlarm) {
                    String gameName = GameInfo.getAppName(context);
                    int numberNotify = Utils.loadInt(context, NUMBER_NOTIFY);
                    // The counter runs 1 to 1001. A stored 1000 becomes 1001, then 1001 wraps to
                    // 1, and an unset value of 0 becomes 1.
                    if (numberNotify > MAX_NOTIFY) {
                        numberNotify = 1;
                    } else {
                        numberNotify++;
                    }
                    Utils.saveInt(context, numberNotify, NUMBER_NOTIFY);
                    // setNotificationId writes a static field shared by all helper instances, so
                    // later notifications without their own ID also reuse this number.
                    NotificationUIHelper util = new NotificationUIHelper(gameName, message).setNotificationId(numberNotify);
                    util.show(context);
                }
            }
        }
    }
}
