/*
 * Forwards each banner AdListener callback unchanged to the BannerAdResult it was built with, so
 * the result handles every event on the loadBanner path. An opened ad is reported as an
 * impression.
 */
package com.tormelin.advertise.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class BannerResultListener(
    private val bannerResult: BannerAdResult
) : AdListener() {

    override fun onAdClicked() {
        bannerResult.onAdClicked()
    }

    override fun onAdClosed() {
        bannerResult.onAdClosed()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        bannerResult.onAdFailedToLoad(adError)
    }

    override fun onAdImpression() {
        bannerResult.onAdImpression()
    }

    override fun onAdLoaded() {
        bannerResult.onAdLoaded()
    }

    override fun onAdOpened() {
        bannerResult.onAdImpression()
    }
}
