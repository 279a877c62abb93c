/*
 * Posts the reading reminder when LocalNotification's repeating broadcast arrives with its flag
 * on. The notification opens the app's launch screen, uses the package name as its channel id and
 * always reuses LocalNotification.REPEAT_NOTIFICATION_ID.
 */
package com.tormelin.home;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.tormelin.R;

/**
 * Receives LocalNotification's repeating alarm and, while it is on, posts the reading reminder
 * (id LocalNotification.REPEAT_NOTIFICATION_ID) that opens the app.
 */
public class RepeatNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra counts as FLAG_OFF, so only an explicit FLAG_ON posts
        // anything.
        if (intent.getIntExtra(LocalNotification.EXTRA_NOTIFICATION_FLAG, LocalNotification.FLAG_OFF) != LocalNotification.FLAG_ON) {
            return;
        }
        // This is null when the package has no launch activity; the reminder is then posted
        // without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The reminder id is also the request code, and FLAG_UPDATE_CURRENT makes each alarm reuse
        // one PendingIntent with fresh extras.
        PendingIntent open = launch == null ? null
                : PendingIntent.getActivity(context, LocalNotification.REPEAT_NOTIFICATION_ID, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel the application creates at start-up (named after the main process).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.local_notification_text))
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the shown reminder instead of stacking a new
        // one.
        manager.notify(LocalNotification.REPEAT_NOTIFICATION_ID, builder.build());
    }
}
