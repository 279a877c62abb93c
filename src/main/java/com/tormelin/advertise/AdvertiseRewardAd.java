package com.tormelin.advertise;

import android.app.Activity;

/**
 * A loaded full-screen ad (rewarded, interstitial or app-open) of some network; T is the
 * network's own ad object. It is loaded first and shown later, so it can wait in the cache.
 */
public abstract class AdvertiseRewardAd<T> extends AdResult {
    public final T ad;

    protected AdvertiseRewardAd(AdSdkType sdkType, AdType adType, String appId, String adUnitId, T ad) {
        super(sdkType, adType, appId, adUnitId);
        this.ad = ad;
    }

    /**
     * Shows the ad over the activity; its events go to listener (may be null). False when it can
     * no longer be shown.
     */
    public abstract boolean show(Activity activity, RewardVediolAdvertiseListener listener);
}
