/*
 * Holds a loaded AdMob native ad and calls AdmobNativeImpl.createNativeView on each getAdView
 * call. Its revenue, click, close and impression callbacks go to renderListener as AdvertiseInfo,
 * and destroy releases the ad.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInfo

/**
 * A loaded AdMob native ad. Its view is a native template (AdmobNativeImpl.createNativeView,
 * portrait for KEY_IS_VERTICAL, the c1 layouts for KEY_SOURCE "Core1"); the shown ad's events go
 * to the listener given to render.
 */
class NativeAdResult(sdkType: AdSdkType, adType: AdType, appId: String?, adUnitId: String?) :
    AdResult(sdkType, adType, appId, adUnitId) {

    var nativeAd: NativeAd? = null
        private set

    fun bindNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }

    override fun getAdView(context: Context, extra: Bundle?): View? {
        val ad = nativeAd ?: return null
        // Without extras, the view is built non-vertical with an empty source string.
        return AdmobNativeImpl.createNativeView(
            context,
            ad,
            extra?.getBoolean(KEY_IS_VERTICAL) ?: false,
            extra?.getString(KEY_SOURCE) ?: ""
        )
    }

    fun onPaidEvent(adValue: AdValue) {
        val info = AdvertiseInfo(this)
        // Revenue carries the adapter from the native ad's response info, or null once the ad is
        // destroyed.
        info.revenueInfo = AdmobUtils.buildRevenueInfo(adValue, nativeAd?.responseInfo)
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
        // Clearing the field makes getAdView return null afterwards instead of drawing a destroyed
        // ad.
        nativeAd?.destroy()
        nativeAd = null
    }
}
