package com.tormelin.bookread.text.advertise;

/**
 * How many reader ads were shown since the reader last clicked one or earned an ad-free reward:
 * the watch-a-video offer appears on an ad once this reaches the server's exposureNum.
 */
public class ReadAdCounter {
    private static int exposureCount;

    public static synchronized int getExposureCount() {
        return exposureCount;
    }

    public static synchronized void addExposure() {
        exposureCount++;
    }

    public static synchronized void reset() {
        exposureCount = 0;
    }
}
