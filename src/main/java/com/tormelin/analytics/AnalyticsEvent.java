package com.tormelin.analytics;

import android.os.Bundle;

/** One analytics event: its name and properties, sent with AnalyticsManager.report. */
public class AnalyticsEvent {
    public final String name;
    public final Bundle properties = new Bundle();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    /**
     * The ads (AdvertiseFormat) a book's page asked for, count of them per request; exposure: the
     * ads are on screen rather than just asked for.
     */
    public static AnalyticsEvent buildAdRequestEvent(long bookId, String moduleName, String ads, int count, boolean exposure) {
        AnalyticsEvent event = new AnalyticsEvent(exposure ? "ad_request_exposure" : "ad_request");
        event.properties.putLong("book_id", bookId);
        event.properties.putString("module_name", moduleName);
        event.properties.putString("ads", ads);
        event.properties.putInt("count", count);
        return event;
    }

    /** Ad event eventId of a module: ads (a unit or an AdvertiseFormat list) shown (exposure) or asked for. */
    public static AnalyticsEvent buildAdEvent(long eventId, String moduleName, String ads, boolean exposure) {
        AnalyticsEvent event = new AnalyticsEvent(exposure ? "ad_exposure" : "ad_show_request");
        event.properties.putLong("event_id", eventId);
        event.properties.putString("module_name", moduleName);
        event.properties.putString("ads", ads);
        return event;
    }
}
