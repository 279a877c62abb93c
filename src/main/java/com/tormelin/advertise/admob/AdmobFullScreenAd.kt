/*
 * Base of AdMob full-screen ads that can be shown once. show builds a content callback and a paid
 * listener that turn AdMob's events into the listener's calls, tagged with this ad's network,
 * format, app id and unit. It then lets the subclass attach them to its ad and show it. Revenue
 * uses the responseInfo each subclass exposes.
 */
package com.tormelin.advertise.admob

import android.app.Activity
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseRewardAd
import com.tormelin.advertise.RewardVediolAdvertiseListener

/**
 * A loaded AdMob full-screen ad (rewarded, interstitial, app-open), shown once. Its exposure,
 * clicks, revenue, close and show failure go to the listener given to show.
 */
abstract class AdmobFullScreenAd<T>(adType: AdType, adUnitId: String, ad: T) :
    AdvertiseRewardAd<T>(AdSdkType.ADMOB, adType, AdmobUtils.getAppId(), adUnitId, ad) {

    private var shown = false

    protected abstract val responseInfo: ResponseInfo?

    /** Hands the callbacks to the network's ad and shows it. */
    protected abstract fun showAd(
        activity: Activity,
        callback: FullScreenContentCallback,
        paid: OnPaidEventListener,
        listener: RewardVediolAdvertiseListener?
    )

    override fun show(activity: Activity, listener: RewardVediolAdvertiseListener?): Boolean {
        // The flag is set before showAd runs, so a second call returns false without touching the
        // listener, even if the first show failed.
        if (shown) return false
        shown = true
        val callback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                listener?.onAdExposure(sdkType, adType, appId, adUnitId)
            }

            override fun onAdClicked() {
                listener?.onADClicked(sdkType, adType, appId, adUnitId)
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClose(sdkType, adType, appId, adUnitId)
            }

            // A show failure reaches the listener as onAdError with AdMob's code and message, not
            // as a close.
            override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
                listener?.onAdError(AdError(sdkType, adType, appId, adUnitId, error.code, error.message))
            }
        }
        // Revenue is read from responseInfo when the payment arrives, which gives the adapter that
        // served the ad.
        val paid = OnPaidEventListener {
            listener?.onPayEvent(sdkType, adType, appId, adUnitId, AdmobUtils.buildRevenueInfo(it, responseInfo))
        }
        showAd(activity, callback, paid, listener)
        return true
    }
}
