// Stand-in for the AppLovin MAX SDK (not served): an interstitial. Loads report no fill, so it is never
// ready.
package com.applovin.mediation.ads;

import android.app.Activity;import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxStandIn;

public final class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Context context) {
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
    public void showAd(Activity activity) {
    }
}
