/*
 * Routes AdMob native ad callbacks for one AdLoader request. Click, close and impression go to the
 * shared NativeAdResult. A load failure is reported to AdmobTracker and turned into an AdError for
 * the listener. A successful load does not pass through here; it arrives through the AdLoader's
 * forNativeAd callback.
 */
package com.tormelin.advertise.admob

import android.os.Bundle
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdResult as AdLoadResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class NativeAdListener(
    private val bundle: Bundle?,
    private val adUnitId: String,
    private val listener: AdvertiseListener<AdLoadResult>?,
    private val advertiseViewResult: NativeAdResult
) : AdListener() {

    override fun onAdClicked() {
        advertiseViewResult.onAdClicked()
    }

    override fun onAdClosed() {
        advertiseViewResult.onAdClosed()
    }

    /**
     * The AdError carries AdType.NATIVE, the app id and the SDK's code, message and response info.
     * With a null listener, only the tracker hears of the failure.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdmobTracker.reportLoadFailed(bundle, adError, adUnitId, listener)
        listener?.let {
            it.onAdError(
                AdError(
                    AdSdkType.ADMOB,
                    AdType.NATIVE,
                    AdmobUtils.getAppId(),
                    adUnitId,
                    adError.code,
                    adError.message,
                    adError.responseInfo
                )
            )
        }
    }

    override fun onAdImpression() {
        advertiseViewResult.onAdImpression()
    }
}
