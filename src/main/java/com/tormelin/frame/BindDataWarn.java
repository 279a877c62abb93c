package com.tormelin.frame;

import android.util.Log;

/**
 * Warns about view binding that takes long enough to drop frames.
 */
public class BindDataWarn {
    /** One frame at 60 fps. */
    public static final long SLOW_NANOS = 16_000_000L;

    public static void warnIfSlow(long startNanos, String tag) {
        long spent = System.nanoTime() - startNanos;
        if (spent > SLOW_NANOS) {
            Log.w("BindDataWarn", tag + " took " + spent / 1_000_000 + " ms to bind");
        }
    }
}
