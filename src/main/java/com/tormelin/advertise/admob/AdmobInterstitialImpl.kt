/*
 * Loads an AdMob interstitial and wraps it for showing later. The load result goes first to
 * AdmobTracker as a tracking event, then to the listener as a loaded ad or as an AdError of type
 * INTERSTITIAL.
 */
package com.tormelin.advertise.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.RewardVediolAdvertiseListener

/**
 * Loads AdMob interstitials; a loaded one is handed out as an AdmobInterstitialAd.
 */
class AdmobInterstitialImpl {
    @Suppress("UNCHECKED_CAST")
    fun <T : AdResult> loadInterstitial(context: Context, adUnitId: String, extra: Bundle?, listener: AdvertiseListener<T>?): Boolean {
        val builder = AdRequest.Builder()
        // ContentUrlHelper gets the builder and extras before build, so whatever it sets becomes
        // part of this request.
        ContentUrlHelper.applyContentUrl(context, builder, extra)
        InterstitialAd.load(AdmobUtils.loadContext(context), adUnitId, builder.build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                AdmobTracker.reportLoaded(extra, adUnitId, ad.responseInfo, listener)
                // The cast is unchecked under erasure, so a listener typed for another AdResult
                // fails only where it uses the value.
                listener?.onAdLoad(AdmobInterstitialAd(adUnitId, ad) as T)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AdmobTracker.reportLoadFailed(extra, error, adUnitId, listener)
                listener?.onAdError(AdmobUtils.loadError(AdType.INTERSTITIAL, adUnitId, error))
            }
        })
        // Always true: the load is taken, and its outcome arrives only through the listener.
        return true
    }
}

class AdmobInterstitialAd(adUnitId: String, ad: InterstitialAd) :
    AdmobFullScreenAd<InterstitialAd>(AdType.INTERSTITIAL, adUnitId, ad) {

    override val responseInfo: ResponseInfo?
        get() = ad.responseInfo

    override fun showAd(activity: Activity, callback: FullScreenContentCallback, paid: OnPaidEventListener, listener: RewardVediolAdvertiseListener?) {
        // Both hooks are set before show, so the impression, close and paid events of this showing
        // reach the listener.
        ad.setFullScreenContentCallback(callback)
        ad.setOnPaidEventListener(paid)
        ad.show(activity)
    }
}
