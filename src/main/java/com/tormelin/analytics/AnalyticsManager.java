package com.tormelin.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tormelin.R;

import org.json.JSONObject;

/**
 * Sends the app's events to the analytics SDK. The SDK posts them to the analytics server: the
 * system property tormelin.analytics.url when set, else the string resource analytics_server_url.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();
    private Application application;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        String url = System.getProperty("tormelin.analytics.url", application.getString(R.string.analytics_server_url));
        SensorsDataAPI.startWithConfigOptions(application, new SAConfigOptions(url));
    }

    public void onEvent(Context context, String event, Bundle bundle) {
        // An event sent before init (on a later start, from onCreate) starts the SDK for its app.
        if (context != null && context.getApplicationContext() != application) {
            init((Application) context.getApplicationContext());
        }
        JSONObject properties = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    properties.put(key, String.valueOf(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        SensorsDataAPI.sharedInstance(application).track(event, properties);
    }

    /** An event with one text value. */
    public void logEvent(String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        onEvent(application, event, bundle);
    }

    /** Sends a built event (context null: the app's). */
    public static void report(AnalyticsEvent event, Context context) {
        getInstance().onEvent(context != null ? context : com.tormelin.ApplicationInit.appContext, event.name, event.properties);
    }
}
