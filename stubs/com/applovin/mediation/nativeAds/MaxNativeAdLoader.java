// Stand-in for the AppLovin MAX SDK (not served): loads native ads. Loads report no fill.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxStandIn;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxStandIn.noFill(adUnitId, (unit, error) -> {
            if (listener != null) listener.onNativeAdLoadFailed(unit, error);
        });
    }

    /** Nothing is loaded here, so there is nothing to release. */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }
}
