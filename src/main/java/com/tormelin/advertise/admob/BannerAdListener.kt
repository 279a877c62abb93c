/*
 * Translates Google AdListener callbacks for a loadBannerInto banner into calls on an
 * AdvertiseListener, reusing one AdvertiseInfo for every callback. Load success and failure are
 * reported to AdmobTracker and reach any listener. Click, close and exposure reach the listener
 * only when it is a NormalAdvertiseListener.
 */
package com.tormelin.advertise.admob

import android.os.Bundle
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.NormalAdvertiseListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(
    private val bundle: Bundle?,
    private val adView: AdView,
    private val listener: AdvertiseListener<*>?,
    private val advertiseInfo: AdvertiseInfo,
    private val adUnitId: String
) : AdListener() {

    override fun onAdClicked() {
        if (listener != null && listener is NormalAdvertiseListener<*>) {
            listener.onADClicked(advertiseInfo)
        }
    }

    override fun onAdClosed() {
        if (listener != null && listener is NormalAdvertiseListener<*>) {
            listener.onAdClose(advertiseInfo)
        }
    }

    /**
     * The SDK error's code, message and response info are copied into an AdError tagged as an
     * ADMOB banner for this unit id. With a null listener, only the tracker hears of the failure.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdmobTracker.reportLoadFailed(bundle, adError, adUnitId, listener)
        listener?.let {
            it.onAdError(
                AdError(
                    AdSdkType.ADMOB,
                    AdType.BANNER,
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
        super.onAdImpression()
        if (listener != null && listener is NormalAdvertiseListener<*>) {
            listener.onAdExposure(advertiseInfo)
        }
    }

    /**
     * The tracker is told first. The mediation adapter class name from the response info is then
     * stored on the shared AdvertiseInfo before the listener sees it; it is null when there is no
     * response info.
     */
    override fun onAdLoaded() {
        AdmobTracker.reportLoaded(
            bundle = bundle,
            adUnitId = adView.adUnitId,
            responseInfo = adView.responseInfo,
            listener = listener
        )

        advertiseInfo.adapterClassName = adView.responseInfo?.mediationAdapterClassName
        listener?.onAdLoaded(advertiseInfo)
    }

    /**
     * An opened ad is reported as exposure, the same call that onAdImpression makes.
     */
    override fun onAdOpened() {
        if (listener != null && listener is NormalAdvertiseListener<*>) {
            listener.onAdExposure(advertiseInfo)
        }
    }
}
