// Stand-in for Google Mobile Ads (not served): an interstitial. A load reports no fill unless a
// test called AdsStandIn.fill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenStandIn;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Loads skip context and request and fill only after a test's AdsStandIn.fill, unlike the SDK,
 * which fetches ads online.
 */
public class InterstitialAd {
    private final FullScreenStandIn standIn;

    private InterstitialAd(String adUnitId) {
        standIn = new FullScreenStandIn(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        FullScreenStandIn.load(callback, headline -> new InterstitialAd(adUnitId));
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

    public void show(Activity activity) {
        standIn.show(activity, null);
    }
}
