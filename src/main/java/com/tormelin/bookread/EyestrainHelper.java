package com.tormelin.bookread;

import android.os.SystemClock;

/** Eye-rest bookkeeping: time spent listening (eyes off the page) is counted apart from reading. */
public class EyestrainHelper {
    public static boolean listening;
    private static long listenStartedAt;
    private static long listenMillis;

    public static synchronized void onListenStart() {
        if (listenStartedAt == 0) {
            listenStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void onListenStop() {
        if (listenStartedAt != 0) {
            listenMillis += SystemClock.elapsedRealtime() - listenStartedAt;
            listenStartedAt = 0;
        }
    }
}
