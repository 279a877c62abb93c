// Stand-in for Google Mobile Ads (not served): what the stand-in's full-screen ads (rewarded,
// interstitial, app-open) share. An ad loads only when a test called AdsStandIn.fill, shows once
// (the callbacks later, on the main Looper), then stays on screen until a test calls
// AdsStandIn.reward (rewarded ads only earn then) or AdsStandIn.close. It never pays.
package com.google.android.gms.ads;

import android.app.Activity;

public final class FullScreenStandIn {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(AdsStandIn.class.getName());
    private FullScreenContentCallback callback;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    public FullScreenStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads as the SDK does, later on the main Looper: the ad made by filled, or no fill. */
    public static <A> void load(AdLoadCallback<A> callback, java.util.function.Function<String, A> filled) {
        String headline = AdsStandIn.fillHeadline();
        AdsStandIn.post(() -> {
            if (headline != null) {
                callback.onAdLoaded(filled.apply(headline));
            } else {
                callback.onAdFailedToLoad(AdsStandIn.noFill());
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The stand-in never pays, so the listener is never called. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback cb = callback;
        if (shown) {
            AdsStandIn.post(() -> {
                if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
            });
            return;
        }
        shown = true;
        this.rewardListener = rewardListener;
        AdsStandIn.showing = this;
        AdsStandIn.post(() -> {
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
        });
    }

    void reward(com.google.android.gms.ads.rewarded.RewardItem item) {
        if (rewardListener != null) rewardListener.onUserEarnedReward(item);
    }

    void dismiss() {
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
