package com.tormelin.zone.push;

import com.tormelin.storage.KVFactory;

/**
 * How often chapter-update pushes are polled; longer while offline.
 */
public class ChapterPushHelper {
    private static final String KEY = "push_interval";

    public static void setPushInterval(long intervalMillis) {
        KVFactory.getByName("SYSTEM_SETTING").putLong(KEY, intervalMillis);
    }

    public static long getPushInterval() {
        return KVFactory.getByName("SYSTEM_SETTING").getLong(KEY, 57600000L);
    }
}
