/*
 * Forwards each RewardVediolAdvertiseListener callback to a wrapped listener and drops the
 * callback when that listener is null. Subclasses override only the callbacks they need, as
 * RewardAdvertiseHelper does for onAdError, and the rest pass through unchanged.
 */
package com.tormelin.advertise;

import android.os.Bundle;

import java.util.Map;

public class RewardVideoAdvertiseAdapter implements RewardVediolAdvertiseListener {
    /**
     * Null after clear() or when built with the no-arg constructor; each callback checks it before
     * forwarding.
     */
    private RewardVediolAdvertiseListener iAdvertiseRewardListener;

    /**
     * With no wrapped listener, every callback does nothing until a subclass overrides it.
     */
    public RewardVideoAdvertiseAdapter() {
        this(null);
    }

    public RewardVideoAdvertiseAdapter(RewardVediolAdvertiseListener listener) {
        this.iAdvertiseRewardListener = listener;
    }

    /**
     * After clearing, every later callback is dropped, so the wrapped listener stops receiving
     * results.
     */
    public void clear() {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener = null;
        }
    }

    @Override
    public void onAdError(AdError advertiseError) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onAdError(advertiseError);
        }
    }

    @Override
    public void onEvent(String s, Bundle bundle) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onEvent(s, bundle);
        }
    }

    @Override
    public void onAdLoad(AdvertiseRewardAd<?> rewardAd) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onAdLoad(rewardAd);
        }
    }

    @Override
    public void onAdLoad(AdSdkType network, AdType scene, String sign, String requestId) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onAdLoad(network, scene, sign, requestId);
        }
    }

    /**
     * onAdClose, onPayEvent, onAdExposure, onADClicked and onAdReward are forwarded with the same
     * null check; the helper's fallback listeners override none of them.
     */
    @Override
    public void onAdClose(AdSdkType network, AdType scene, String sign, String requestId) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onAdClose(network, scene, sign, requestId);
        }
    }

    @Override
    public void onPayEvent(AdSdkType network, AdType scene, String sign, String requestId, Map<String, Object> extParams) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onPayEvent(network, scene, sign, requestId, extParams);
        }
    }

    @Override
    public void onAdExposure(AdSdkType network, AdType scene, String sign, String requestId) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onAdExposure(network, scene, sign, requestId);
        }
    }

    @Override
    public void onADClicked(AdSdkType network, AdType scene, String sign, String adUnitId) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onADClicked(network, scene, sign, adUnitId);
        }
    }

    /**
     * Reward callbacks reach the caller unchanged, even from an item that took the place of an
     * earlier failed one in the fallback chain.
     */
    @Override
    public void onAdReward(AdSdkType network, AdType scene, String sign, String adUnitId) {
        if (iAdvertiseRewardListener != null) {
            iAdvertiseRewardListener.onAdReward(network, scene, sign, adUnitId);
        }
    }

}
