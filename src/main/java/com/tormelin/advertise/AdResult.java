package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of what a provider hands back for a loaded ad: the network, format, app and unit it came
 * from. An ad with a view (native, banner) renders into a container and sends the shown ad's
 * events (exposure, click, revenue, close) to the listener given to render.
 */
public class AdResult {
    /** Load extras read when the view is built: portrait template, and "Core1" for its c1 layouts. */
    public static final String KEY_IS_VERTICAL = "KEY_IS_VERTICAL";
    public static final String KEY_SOURCE = "KEY_SOURCE";

    public AdSdkType sdkType = AdSdkType.NONE;
    public AdType adType = AdType.NONE;
    public String appId;
    public String adUnitId;

    protected NormalAdvertiseListener<?> renderListener;

    public AdResult(AdSdkType sdkType, AdType adType, String appId, String adUnitId) {
        this.sdkType = sdkType;
        this.adType = adType;
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    /**
     * The ad's view, or null for an ad without one (a full-screen ad, or one not loaded).
     */
    public View getAdView(Context context, Bundle extra) {
        return null;
    }

    /**
     * Puts the ad's view into the container in place of any ad shown there. False, and the
     * container left as it was, when the ad has no view.
     */
    public boolean render(ViewGroup container, Bundle extra, NormalAdvertiseListener<?> listener) {
        View view = getAdView(container.getContext(), extra);
        if (view == null) {
            return false;
        }
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getTag() == this) {
                container.removeViewAt(i);
            }
        }
        AdViewCleaner.clear(container);
        if (listener != null) {
            renderListener = listener;
        }
        view.setTag(this);
        container.addView(view);
        return true;
    }

    /** Releases the network's ad; the result is not shown after this. */
    public void destroy() {
        renderListener = null;
    }
}
