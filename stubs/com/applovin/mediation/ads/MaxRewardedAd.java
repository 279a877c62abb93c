// Stand-in for the AppLovin MAX SDK (not served): a rewarded ad, one per unit. Loads report no
// fill, so it is never ready and never rewards.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.MaxStandIn;

import java.util.HashMap;
import java.util.Map;

public final class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
