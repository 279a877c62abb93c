package com.tormelin.advertise;

import android.app.Activity;

/**
 * A loaded rewarded ad of some network (T is the network's own ad object).
 */
public abstract class AdvertiseRewardAd<T> {
    public final T ad;
    public final String unitId;

    protected AdvertiseRewardAd(T ad, String unitId) {
        this.ad = ad;
        this.unitId = unitId;
    }

    public abstract void show(Activity activity, RewardAdListener listener);
}
