package com.tormelin.tracking;

import android.os.Bundle;
import android.view.View;

import com.tormelin.analytics.AnalyticsManager;

/**
 * Click tracking with the server's tracking data (the "sensorsdata" JSON items carry).
 */
public class TrackPositionHelper2 {

    /** A click on an element at a position code, with the element's and the item's tracking data. */
    public static void trackElementClick(View view, String elementSensorsData, String sensorsData, String positionCode) {
        Bundle bundle = new Bundle();
        bundle.putString("element_sensors_data", elementSensorsData);
        bundle.putString("sensors_data", sensorsData);
        bundle.putString("position", positionCode);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "click", bundle);
    }
}
