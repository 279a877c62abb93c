package com.tormelin.analytics;

import android.os.Bundle;

/**
 * Passes a module's events on to AnalyticsManager.
 */
public class AnalyticsCallback {
    public void onEvent(String event, Bundle bundle) {
        AnalyticsManager.getInstance().onEvent(null, event, bundle);
    }
}
