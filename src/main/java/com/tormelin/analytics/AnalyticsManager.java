package com.tormelin.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Sends the app's events to the analytics SDK.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();
    private Application application;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void onEvent(Context context, String event, Bundle bundle) {
        JSONObject properties = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    properties.put(key, String.valueOf(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        SensorsDataAPI.sharedInstance().track(event, properties);
        for (EventListener listener : listeners) {
            listener.onEvent(event, properties);
        }
    }

    /** An event with one text value. */
    public void logEvent(String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        onEvent(application, event, bundle);
    }

    /** Told each event as it is sent (the SDK does not say what it sent). */
    public interface EventListener {
        void onEvent(String event, JSONObject properties);
    }

    private final java.util.concurrent.CopyOnWriteArrayList<EventListener> listeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addEventListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Sends a built event (context null: the app's). */
    public static void report(AnalyticsEvent event, Context context) {
        getInstance().onEvent(context != null ? context : com.tormelin.ApplicationInit.appContext, event.name, event.properties);
    }
}
