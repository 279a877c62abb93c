/*
 * Loads an AdMob rewarded ad the same way as an interstitial, tracking the outcome before telling
 * the listener. The ad is wrapped as an AdmobRewardAd, and showing it reports the reward through
 * the earned-reward callback.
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
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.RewardVediolAdvertiseListener

/**
 * Loads AdMob rewarded ads; a loaded one is handed out as an AdmobRewardAd.
 */
class AdmobRewardedImpl {
    @Suppress("UNCHECKED_CAST")
    fun <T : AdResult> loadRewarded(context: Context, adUnitId: String, extra: Bundle?, listener: AdvertiseListener<T>?): Boolean {
        val builder = AdRequest.Builder()
        ContentUrlHelper.applyContentUrl(context, builder, extra)
        RewardedAd.load(AdmobUtils.loadContext(context), adUnitId, builder.build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                AdmobTracker.reportLoaded(extra, adUnitId, ad.responseInfo, listener)
                // Because of the unchecked cast, the listener's T must accept an AdmobRewardAd.
                listener?.onAdLoad(AdmobRewardAd(adUnitId, ad) as T)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AdmobTracker.reportLoadFailed(extra, error, adUnitId, listener)
                // Errors carry format REWARDED_VIDEO with AdMob's code, message and response info,
                // via AdmobUtils.loadError.
                listener?.onAdError(AdmobUtils.loadError(AdType.REWARDED_VIDEO, adUnitId, error))
            }
        })
        // True means only that the load was started; a failure comes later as onAdError.
        return true
    }
}

/**
 * A loaded rewarded ad: the reward is reported (onAdReward) only when AdMob says the user earned it.
 */
class AdmobRewardAd(adUnitId: String, ad: RewardedAd) :
    AdmobFullScreenAd<RewardedAd>(AdType.REWARDED_VIDEO, adUnitId, ad) {

    override val responseInfo: ResponseInfo?
        get() = ad.responseInfo

    override fun showAd(activity: Activity, callback: FullScreenContentCallback, paid: OnPaidEventListener, listener: RewardVediolAdvertiseListener?) {
        // The callbacks go on before show so the events of this showing are caught.
        ad.setFullScreenContentCallback(callback)
        ad.setOnPaidEventListener(paid)
        // onAdReward comes only from this earned-reward lambda, which is separate from the close
        // callback, so a close can arrive without any reward.
        ad.show(activity) { listener?.onAdReward(sdkType, adType, appId, adUnitId) }
    }
}
