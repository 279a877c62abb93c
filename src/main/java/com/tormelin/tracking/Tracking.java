package com.tormelin.tracking;

import android.os.Bundle;
import android.view.View;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsManager;

/**
 * Page visits: a page view carries its path (R.id.style_track_path_info) and reports a visit.
 */
public class Tracking {
    public static String buildPathInfo(String path, String element) {
        return path + "/" + element;
    }

    public static void trackPageVisit(View page) {
        Bundle bundle = new Bundle();
        bundle.putString("path", String.valueOf(page.getTag(R.id.style_track_path_info)));
        AnalyticsManager.getInstance().onEvent(page.getContext(), "PageVisit", bundle);
    }
}
