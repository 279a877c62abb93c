// Stand-in for the AppLovin MAX SDK (not served): an app-open ad. Loads report no fill, so it is never
// ready.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxStandIn;

public final class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxStandIn.noFill(adUnitId, (unit, error) -> {
            if (listener != null) listener.onAdLoadFailed(unit, error);
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Never ready, so there is nothing to show (the SDK only logs this). */
    public void showAd() {
    }
}
