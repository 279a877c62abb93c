package com.tormelin.advertise;

import android.view.View;

/** Ads placed in a page's own views (native ads in the reader). */
public class AdvertiseHelper {

    /** One ad a page slot may show: the ad and whether it is laid out upright (portrait). */
    public static class AdRequest {
        public AdvertiseConfig.AdvertiseItem advertise;
        public boolean isVertical;
    }

    /** A shown ad is dimmed on a night page and at full strength on a day page. */
    public static void applyDayMode(View adContainer, boolean dayMode) {
        if (adContainer != null) {
            adContainer.setAlpha(dayMode ? 1f : 0.7f);
        }
    }
}
