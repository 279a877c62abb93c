package com.tormelin.bookread.cdl;

/**
 * Chapter update rules.
 */
public class CDLUtil {
    /** Updates this recent (3 days) count as new. */
    public static final long NEW_UPDATE_SECONDS = 3 * 24 * 3600L;

    /** The time (seconds) from which a chapter update counts as new. */
    public static long getNewUpdateTime() {
        return System.currentTimeMillis() / 1000 - NEW_UPDATE_SECONDS;
    }
}
