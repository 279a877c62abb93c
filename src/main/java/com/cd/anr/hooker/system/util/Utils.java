package com.cd.anr.hooker.system.util;

import android.os.Process;
import android.os.SystemClock;

public final class Utils {
    private Utils() {
    }

    /** How long this process has lived, in ms. */
    public static long getAppLiveTime() {
        return SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
    }
}
