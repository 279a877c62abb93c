/*
 * Loads AdMob banner ads in two ways. loadBannerInto builds a standard-size AdView, places it
 * inside a group and reports through an AdvertiseListener with one shared AdvertiseInfo.
 * loadBanner builds the same view without placing it and hands a BannerAdResult to the listener at
 * once. In both paths the request starts first, then a paid-event listener and an AdListener
 * subclass are attached. Revenue goes through the companion helpers, and lifecycle events go
 * through BannerAdListener or BannerResultListener.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdResult as AdLoadResult
import com.tormelin.advertise.AdViewCleaner
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.advertise.admob.view.BannerAdWrapView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * Banner
 */
class AdmobBanner(context: Context?) {

    companion object {
        const val TAG = "AdmobBannerImpl"
        /**
         * Handles revenue for the loadBannerInto path. The tracker report comes first. The revenue
         * info is then stored on the same AdvertiseInfo instance that BannerAdListener holds, so
         * later click, close and exposure callbacks carry it too. Only a NormalAdvertiseListener
         * receives onPayEvent.
         */
        private fun onBannerPaid(
            bundle: Bundle?,
            adView: AdView,
            adListener: AdvertiseListener<*>?,
            advertiseInfo: AdvertiseInfo,
            adValue: AdValue
        ) {
            AdmobTracker.reportPaid(
                bundle,
                adUnitId = adView.adUnitId,
                adValue = adValue,
                responseInfo = adView.responseInfo,
                listener = adListener
            )

            advertiseInfo.revenueInfo =
                AdmobUtils.buildRevenueInfo(adValue, adView.responseInfo)

            if (adListener != null && adListener is NormalAdvertiseListener<*>) {
                adListener.onPayEvent(advertiseInfo)
            }
        }

        private fun onBannerResultPaid(
            bannerResult: BannerAdResult,
            adValue: AdValue
        ) {
            bannerResult.onPaidEvent(adValue)
        }
    }

    private val maxLoadCount = 5
    private val bannerRequestCode = 108285963

    @Deprecated(message = " deprecated ")
    fun loadBannerInto(
        group: ViewGroup?,
        adUnitId: String?,
        bundle: Bundle?,
        listener: AdvertiseListener<*>?
    ): Boolean {
        // A null group yields false, and no view is created.
        if (group == null) {
            return false
        }
        AdViewCleaner.clear(group)
        val context = group.context
        val adView = AdView(context)
        adView.adSize = AdSize.BANNER
        adView.apply {
            // Blocking descendant focus keeps the ad's inner views from taking keyboard or D-pad
            // focus.
            descendantFocusability = (ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        }
        // adUnitId is required here despite its nullable type. A null value throws
        // NullPointerException before anything is added to the group.
        adView.adUnitId = adUnitId!!
        val advertiseInfo =
            AdvertiseInfo(AdSdkType.ADMOB, AdType.BANNER, AdmobUtils.getAppId(), adUnitId)
        val bannerContainer = BannerAdWrapView(context, adView)
        group.addView(
            bannerContainer,
            ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        )
        val adRequest = AdManagerAdRequest.Builder().build()
        // Errors thrown synchronously by loadAd are printed and swallowed, so the method still
        // returns true. Failures reported by the SDK arrive through
        // BannerAdListener.onAdFailedToLoad.
        try {
            adView.loadAd(adRequest)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        adView.setOnPaidEventListener {
            onBannerPaid(bundle, adView, listener, advertiseInfo, it)
        }

        adView.setAdListener(
            BannerAdListener(
                bundle,
                adView,
                listener,
                advertiseInfo,
                adUnitId
            )
        )
        return true
    }

    fun loadBanner(
        context: Context,
        adUnitId: String,
        bundle: Bundle?,
        listener: AdvertiseListener<AdLoadResult>?

    ): Boolean {
        val bannerResult =
            BannerAdResult(AdSdkType.ADMOB, AdType.BANNER, AdmobUtils.getAppId(), adUnitId)
        val adView = AdView(context)
        adView.adSize = AdSize.BANNER
        adView.apply {
            descendantFocusability = (ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        }
        adView.adUnitId = adUnitId
        val adRequest = AdManagerAdRequest.Builder().build()
        try {
            adView.loadAd(adRequest)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        adView.setOnPaidEventListener {
            onBannerResultPaid(bannerResult, it)
        }

        adView.setAdListener(
            BannerResultListener(
                bannerResult
            )
        )

        // The listener gets the BannerAdResult right after the request starts, before the ad has
        // loaded. The real load outcome, clicks and revenue reach the result through
        // BannerResultListener and onBannerResultPaid. Unlike loadBannerInto, this path never
        // attaches the view to a parent.
        bannerResult.bindAdView(adView)
        listener?.let {
            it.onAdLoad(bannerResult)
        }

        return true
    }
}
