/*
 * Starts a MAX native ad load for a non-empty ad unit id and reports the outcome to the caller's
 * listener. A loaded view goes into a MaxViewResult whose release destroys both the ad and the
 * loader. A failed load, or a load without a view, destroys them at once and reports an AdError.
 * Clicks reach the listener through the stored result's onClicked.
 */
package maxad

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.AdError

/**
 * Loads MAX native ads rendered by the SDK's template; a loaded one is handed out as a
 * MaxViewResult that releases the ad and its loader when destroyed.
 */
class NativeAdapter {
    fun request(context: Context, adUnitId: String?, bundle: Bundle?, listener: AdvertiseListener<AdResult>?): Boolean {
        if (adUnitId.isNullOrEmpty()) return false
        val loader = MaxNativeAdLoader(adUnitId, MaxSdkHelper.getContext(context))
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            // Set only after a load that has a view. A click before then has no result to notify.
            private var result: MaxViewResult? = null

            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // A loaded ad without a view counts as a failure with code -1. The ad and the
                // loader are destroyed before the error is reported.
                if (nativeAdView == null) {
                    loader.destroy(ad)
                    loader.destroy()
                    listener?.onAdError(AdError(AdSdkType.MAX, AdType.NATIVE, null, adUnitId, -1, "native ad without a view"))
                    return
                }
                val loaded = MaxViewResult(AdType.NATIVE, adUnitId, nativeAdView) {
                    loader.destroy(ad)
                    loader.destroy()
                }
                result = loaded
                listener?.onAdLoad(loaded)
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                loader.destroy()
                listener?.onAdError(MaxSdkHelper.error(AdType.NATIVE, adUnitId, error))
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                result?.onClicked()
            }
        })
        loader.loadAd()
        return true
    }
}
