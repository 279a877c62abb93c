/*
 * Loads an AdMob app-open ad for the splash screen and wraps it as an AdmobSplashAd, shown once
 * through AdmobFullScreenAd. Load results go to AdmobTracker first and then to the listener, with
 * failures as AdErrors of type SPLASH.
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
import com.google.android.gms.ads.appopen.AppOpenAd
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.RewardVediolAdvertiseListener

/**
 * Loads AdMob app-open ads for the splash; a loaded one is handed out as an AdmobSplashAd.
 */
class AdmobSplashImpl {
    @Suppress("UNCHECKED_CAST")
    fun <T : AdResult> loadSplash(context: Context, adUnitId: String, extra: Bundle?, listener: AdvertiseListener<T>?): Boolean {
        val builder = AdRequest.Builder()
        ContentUrlHelper.applyContentUrl(context, builder, extra)
        // Loading runs on the application context from AdmobUtils, so a slow load keeps no
        // activity alive.
        AppOpenAd.load(AdmobUtils.loadContext(context), adUnitId, builder.build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                AdmobTracker.reportLoaded(extra, adUnitId, ad.responseInfo, listener)
                // The tracker event goes out before onAdLoad, so the loaded event is recorded even
                // if the listener throws.
                listener?.onAdLoad(AdmobSplashAd(adUnitId, ad) as T)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AdmobTracker.reportLoadFailed(extra, error, adUnitId, listener)
                listener?.onAdError(AdmobUtils.loadError(AdType.SPLASH, adUnitId, error))
            }
        })
        // Returns true at once; the caller treats the request as accepted and waits for the
        // listener.
        return true
    }
}

class AdmobSplashAd(adUnitId: String, ad: AppOpenAd) :
    AdmobFullScreenAd<AppOpenAd>(AdType.SPLASH, adUnitId, ad) {

    override val responseInfo: ResponseInfo?
        get() = ad.responseInfo

    override fun showAd(activity: Activity, callback: FullScreenContentCallback, paid: OnPaidEventListener, listener: RewardVediolAdvertiseListener?) {
        ad.setFullScreenContentCallback(callback)
        ad.setOnPaidEventListener(paid)
        // App-open ads have no reward, so only the content and paid callbacks are attached.
        ad.show(activity)
    }
}
