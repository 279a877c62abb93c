package com.tormelin.advertise;

/**
 * Passes a rewarded ad's events on to a listener that may be missing (then they are dropped).
 */
public class RewardAdListenerAdapter implements RewardAdListener {
    private final RewardAdListener listener;

    public RewardAdListenerAdapter(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoad(AdvertiseRewardAd<?> ad) {
        if (listener != null) {
            listener.onAdLoad(ad);
        }
    }

    @Override
    public void onAdError(AdError error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }

    @Override
    public void onAdReward() {
        if (listener != null) {
            listener.onAdReward();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
