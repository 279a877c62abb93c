/*
 * Wraps an AdMob banner view that is handed out before its load ends. Its load, revenue, click,
 * close and impression callbacks each build an AdvertiseInfo from this result and pass it to
 * renderListener, and destroy releases the view.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInfo

/**
 * An AdMob banner handed out while it loads: its view can be placed at once, and how the load
 * ends (onAdLoaded / onAdError) then reaches the listener given to render, with the shown
 * banner's events.
 */
class BannerAdResult(sdkType: AdSdkType, adType: AdType, appId: String?, adUnitId: String?) :
    AdResult(sdkType, adType, appId, adUnitId) {

    var adView: AdView? = null
        private set

    fun bindAdView(adView: AdView) {
        this.adView = adView
    }

    override fun getAdView(context: Context, extra: Bundle?): View? {
        // Returns null until bindAdView runs or after destroy. The view is removed from its old
        // parent because a view can have only one parent, so it can be placed again.
        val view = adView ?: return null
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    fun onAdLoaded() {
        val info = AdvertiseInfo(this)
        // The adapter is null when the banner or its response info is missing.
        info.adapterClassName = adView?.responseInfo?.mediationAdapterClassName
        renderListener?.onAdLoaded(info)
    }

    fun onAdFailedToLoad(adError: LoadAdError) {
        renderListener?.onAdError(AdmobUtils.loadError(AdType.BANNER, adUnitId, adError))
    }

    fun onPaidEvent(adValue: AdValue) {
        val info = AdvertiseInfo(this)
        info.revenueInfo = AdmobUtils.buildRevenueInfo(adValue, adView?.responseInfo)
        renderListener?.onPayEvent(info)
    }

    fun onAdClicked() {
        renderListener?.onADClicked(AdvertiseInfo(this))
    }

    fun onAdClosed() {
        renderListener?.onAdClose(AdvertiseInfo(this))
    }

    fun onAdImpression() {
        renderListener?.onAdExposure(AdvertiseInfo(this))
    }

    override fun destroy() {
        super.destroy()
        // After destroy, getAdView returns null and later revenue info has no adapter.
        adView?.destroy()
        adView = null
    }
}
