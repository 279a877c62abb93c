package com.tormelin.analytics;

import android.content.Context;
import android.os.Bundle;

/** Ad impressions of the app's ad slots, sent through AnalyticsManager. */
public class AnalyticsAdHelper {

    /** The ad of slot adPositionId was put on screen. */
    public static void trackAdImpression(Context context, int adPositionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("ad_position_id", adPositionId);
        AnalyticsManager.getInstance().onEvent(context, "AdImpression", bundle);
    }

    /** An ad slot seen: the link that shows its ad (e.g. a reward video of a free card). */
    public static void trackAdExpose(android.view.View view, String adLink) {
        if (view == null) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("ad_link", adLink);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "ad_expose", bundle);
    }
}
