package com.tormelin.mainutil;

import android.app.Notification;
import android.content.Context;

import com.tormelin.storage.KVFactory;

/**
 * The number on the app's launcher icon. Launchers read it from the app's notifications, so a
 * notification being posted carries it; the count is also kept for the next one.
 */
public class BadgeUtils {
    public static final String BADGE_COUNT_KEY = "badge_count";

    /** Sets the icon's number (0 clears it); notification may be null. */
    public static void applyBadge(int count, Context context, Notification notification) {
        int badge = Math.max(0, count);
        KVFactory.getDefault().putInt(BADGE_COUNT_KEY, badge);
        if (notification != null) {
            notification.number = badge;
        }
    }
}
