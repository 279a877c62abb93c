// Stand-in for Google Mobile Ads (not served): a rewarded ad. A load reports no fill unless a test
// called AdsStandIn.fill; a shown one earns its reward only when a test calls AdsStandIn.reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenStandIn;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private final FullScreenStandIn standIn;

    private RewardedAd(String adUnitId) {
        standIn = new FullScreenStandIn(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        FullScreenStandIn.load(callback, headline -> new RewardedAd(adUnitId));
    }

    public String getAdUnitId() {
        return standIn.getAdUnitId();
    }

    public ResponseInfo getResponseInfo() {
        return standIn.getResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        standIn.setFullScreenContentCallback(callback);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        standIn.setOnPaidEventListener(listener);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        standIn.show(activity, listener);
    }
}
