// Stand-in for Google Mobile Ads (not served): an app-open ad. A load reports no fill unless a
// test called AdsStandIn.fill.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenStandIn;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Ignores context and request: loads fill only after a test's AdsStandIn.fill, unlike the SDK,
 * which requests ads over the network.
 */
public class AppOpenAd {
    private final FullScreenStandIn standIn;

    private AppOpenAd(String adUnitId) {
        standIn = new FullScreenStandIn(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        FullScreenStandIn.load(callback, headline -> new AppOpenAd(adUnitId));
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

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
