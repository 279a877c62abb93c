/*
 * Schedules and cancels a reminder alarm that repeats every three days, tracking its state in
 * static fields. scheduleRepeatNotification registers a runtime receiver for the app-specific
 * action, then sets a repeating RTC_WAKEUP alarm whose PendingIntent targets
 * RepeatNotificationReceiver with FLAG_ON. cancelRepeatNotification unregisters that receiver,
 * rebuilds a matching PendingIntent to cancel the alarm, and removes any posted
 * REPEAT_NOTIFICATION_ID notification. Both work through ApplicationInit.appContext.
 */
package com.tormelin.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.ApplicationInit;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.widgets.receivers.ReceiverCompat;

/**
 * A repeating local reminder every three days, fired by a broadcast alarm to the manifest's
 * RepeatNotificationReceiver, so that it still arrives after the process has died.
 */
public class LocalNotification {

    /**
     * Appended to the package name to form the action. For example, package "a.b" gives
     * "a.b.RepeatNotificationReceiver.RepeatNotification".
     */
    public final static String REPEAT_ACTION_SUFFIX = ".RepeatNotificationReceiver.RepeatNotification";
    public final static int REPEAT_NOTIFICATION_ID = 1236;
    /**
     * Tri-state: null means unknown in this process, true means scheduled, false means cancelled.
     */
    public static Boolean repeatScheduled = null;

    public static RepeatNotificationReceiver repeatReceiver = null;
    /**
     * 3 × INTERVAL_DAY = 259,200,000 ms.
     */
    public static final long REPEAT_INTERVAL_MS = AlarmManager.INTERVAL_DAY * 3;

    public static final String EXTRA_NOTIFICATION_FLAG = "notification_flag";
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;


    public static void cancelRepeatNotification() {

        // Returns only when the state is known to be false. A null state still cancels, so a fresh
        // process can clear an alarm set by an earlier one.
        if (repeatScheduled != null && repeatScheduled != true) {
            return;
        }

        // Unregister errors are ignored, for example when this receiver was never registered.
        if (repeatReceiver != null) {
            try {

                ApplicationInit.appContext.unregisterReceiver(repeatReceiver);
            } catch (Throwable ignore) {
            }
        }
        repeatReceiver = null;

        // Same action, receiver and request code 0 as scheduling. Extras play no part in
        // PendingIntent matching, so this finds the scheduled alarm.
        String action = buildRepeatAction(ApplicationInit.appContext);
        Intent intent = new Intent(action);
        intent.setClass(ApplicationInit.appContext, RepeatNotificationReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_FLAG, FLAG_OFF);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        NotificationManager manager = (NotificationManager) ApplicationInit.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes a reminder that is already on screen.
        manager.cancel(REPEAT_NOTIFICATION_ID);

        repeatScheduled = false;
    }

    public final static String buildRepeatAction(Context context) {
        return context.getPackageName() + REPEAT_ACTION_SUFFIX;
    }

    public static void scheduleRepeatNotification() {
        // Already scheduled in this process, so there is nothing to do.
        if (Boolean.TRUE.equals(repeatScheduled)) {
            return;
        }

        String action = buildRepeatAction(ApplicationInit.appContext);

        if (repeatReceiver == null) {
            repeatReceiver = new RepeatNotificationReceiver();
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // A failed registration is only reported. The alarm is set anyway, because its intent
            // names the receiver class explicitly.
            ReceiverCompat.registerWithFlags(ApplicationInit.appContext, repeatReceiver, filter, false);
        } catch (Exception e) {
            AnalyticsSa.reportException(e);
        }

        Intent intent = new Intent(action);
        intent.setClass(ApplicationInit.appContext, RepeatNotificationReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_FLAG, FLAG_ON);

        // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent take this intent's FLAG_ON
        // extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
        try {
            // The first alarm fires one interval from now, then every interval after that; for
            // example, now + 3 days, then every 3 days.
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + REPEAT_INTERVAL_MS,
                    REPEAT_INTERVAL_MS,
                    pendingIntent);

            // Set only after setRepeating returns, so a thrown error leaves the state as it was
            // and a later call tries again.
            repeatScheduled = true;

        } catch (Throwable t) {
            AnalyticsSa.reportException(t);
        }
    }

}
