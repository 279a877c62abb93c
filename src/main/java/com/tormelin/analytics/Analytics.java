package com.tormelin.analytics;

/** Statistics events given as a JSON text (see AnalyticsParams), sent through AnalyticsManager. */
public class Analytics {
    public static void onEvent(String eventJson) {
        AnalyticsManager.getInstance().logEvent("stat_event", eventJson);
    }

    /** A page came to the front; sensorsData: the page's server properties, may be null. */
    public static void sendPageResume(String eventJson, String sensorsData) {
        AnalyticsManager.getInstance().logEvent("page_resume", sensorsData == null ? eventJson : eventJson + sensorsData);
    }
}
