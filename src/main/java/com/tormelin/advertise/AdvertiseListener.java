package com.tormelin.advertise;

import android.os.Bundle;

/**
 * Told how one ad request ends: onAdLoad with the loaded ad, or onAdError.
 */
public interface AdvertiseListener<T> {
    void onAdLoad(T result);

    void onAdError(AdError error);

    /** Tracking events of the request (request, loaded, failed, paid). */
    default void onEvent(String event, Bundle bundle) {
    }

    /** Which network, format, app and unit an ad has loaded from. */
    default void onAdLoad(AdSdkType sdkType, AdType adType, String appId, String adUnitId) {
    }

    /** An ad placed into a view group has loaded. */
    default void onAdLoaded(AdvertiseInfo info) {
    }
}
