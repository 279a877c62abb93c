package com.tormelin.analytics;

import android.os.Bundle;
import android.view.View;

/**
 * Views of tracked positions (a page or a list coming to rest).
 */
public class AnalyticsUtil {
    public static void trackView(View view, String trackPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("position", trackPosition);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "PositionView", bundle);
    }
}
