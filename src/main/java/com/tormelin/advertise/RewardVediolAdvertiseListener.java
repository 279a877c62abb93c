package com.tormelin.advertise;

import java.util.Map;

/**
 * Listener of a full-screen (reward video) ad: how it loads, then, once shown, its exposure,
 * clicks, revenue, reward and close. onAdReward is the only sign that the reward was earned.
 */
public interface RewardVediolAdvertiseListener extends AdvertiseListener<AdvertiseRewardAd<?>> {
    void onAdClose(AdSdkType sdkType, AdType adType, String appId, String adUnitId);

    void onPayEvent(AdSdkType sdkType, AdType adType, String appId, String adUnitId, Map<String, Object> extParams);

    void onAdExposure(AdSdkType sdkType, AdType adType, String appId, String adUnitId);

    void onADClicked(AdSdkType sdkType, AdType adType, String appId, String adUnitId);

    void onAdReward(AdSdkType sdkType, AdType adType, String appId, String adUnitId);
}
