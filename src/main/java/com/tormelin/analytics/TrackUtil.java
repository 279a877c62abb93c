package com.tormelin.analytics;

/**
 * Reports a tracked action by its track id.
 */
public class TrackUtil {
    public static void report(String trackId) {
        AnalyticsManager.getInstance().logEvent("TrackAction", trackId);
    }
}
