package com.tormelin.mainutil.mutil;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/** Notification builders on the channel the application creates at start-up (its package name). */
public class NotificationUtils {
    public static NotificationCompat.Builder createBuilder(Context context) {
        return new NotificationCompat.Builder(context, context.getPackageName());
    }
}
