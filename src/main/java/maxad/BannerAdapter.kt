/*
 * Creates a MaxAdView for the unit, wraps it in a MaxViewResult whose release action destroys the
 * view, and starts loading. The listener answers the requester only once, so later refreshes
 * neither repeat onAdLoad nor report errors, while display, click and hide events always go to the
 * result. Returns false without an ad unit id, and otherwise returns true before the load
 * finishes.
 */
package maxad

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener

/**
 * Loads MAX banners (in the requester's context, as they are views). The first load hands out
 * the banner as a MaxViewResult, or the error; later refreshes only feed the shown banner's events.
 */
class BannerAdapter {
    fun request(context: Context, adUnitId: String?, bundle: Bundle?, listener: AdvertiseListener<AdResult>?): Boolean {
        if (adUnitId.isNullOrEmpty()) return false
        val adView = MaxAdView(adUnitId, context)
        val result = MaxViewResult(AdType.BANNER, adUnitId, adView) { adView.destroy() }
        adView.setListener(object : MaxAdViewAdListener {
            // Both load callbacks share this flag, and whichever fires first sets it and wins.
            private var answered = false

            override fun onAdLoaded(ad: MaxAd) {
                if (answered) return
                answered = true
                listener?.onAdLoad(result)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                if (answered) return
                answered = true
                // A failed first load destroys the view, since the requester never receives it.
                adView.destroy()
                listener?.onAdError(MaxSdkHelper.error(AdType.BANNER, adUnitId, error))
            }

            override fun onAdDisplayed(ad: MaxAd) = result.onExposure()
            override fun onAdClicked(ad: MaxAd) = result.onClicked()
            override fun onAdHidden(ad: MaxAd) = result.onClosed()
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
        })
        adView.loadAd()
        return true
    }
}
