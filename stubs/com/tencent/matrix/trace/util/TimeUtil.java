// Stand-in for the Tencent Matrix fork's TimeUtil (not served in this form): start times are
// System.nanoTime() values, costs are in ms.
package com.tencent.matrix.trace.util;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long getStartTime() {
        return System.nanoTime();
    }

    /** Milliseconds since a start time taken with getStartTime(). */
    public static long getCostTime(long startTime) {
        return nanos2Mills(System.nanoTime() - startTime);
    }

    public static long nanos2Mills(long nanos) {
        return nanos / 1000000L;
    }
}
