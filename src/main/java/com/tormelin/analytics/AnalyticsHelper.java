package com.tormelin.analytics;

import android.os.Bundle;
import android.view.View;

/**
 * Clicks and exposures of list elements, with the server's tracking data and position code,
 * sent through AnalyticsManager.
 */
public class AnalyticsHelper {

    /** An element seen at a position (once: only its first exposure is meant to count). */
    public static void trackExposure(View view, String elementName, int position, String sensorsData, String code, boolean once) {
        Bundle bundle = element(elementName, position, null, sensorsData, code);
        bundle.putBoolean("once", once);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "ElementExpose", bundle);
    }

    public static void trackClick(View view, String elementName, int position, String elementSensorsData, String sensorsData,
                                  String code, boolean repeat) {
        Bundle bundle = element(elementName, position, elementSensorsData, sensorsData, code);
        bundle.putBoolean("repeat", repeat);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "ElementClick", bundle);
    }

    private static Bundle element(String elementName, int position, String elementSensorsData, String sensorsData, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("element_name", elementName);
        bundle.putInt("position", position);
        bundle.putString("element_sensors_data", elementSensorsData);
        bundle.putString("sensors_data", sensorsData);
        bundle.putString("code", code);
        return bundle;
    }
}
