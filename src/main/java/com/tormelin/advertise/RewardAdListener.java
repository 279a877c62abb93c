package com.tormelin.advertise;

/**
 * Told how a rewarded ad loads and whether the user earned the reward.
 */
public interface RewardAdListener {
    void onAdLoad(AdvertiseRewardAd<?> ad);

    void onAdError(AdError error);

    void onAdReward();

    void onAdClose();
}
