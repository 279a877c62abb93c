/*
 * Loads AdMob native ads and turns them into views. loadNativeAd builds an AdLoader on the
 * application context and creates one NativeAdResult per call. A successful load goes through
 * onNativeAdLoaded, which reports to the tracker, hooks up revenue reporting, binds the ad into
 * the result and hands it to the listener. Failures and engagement events travel through
 * NativeAdListener. configAdvertise wraps the caller's listener so that a loaded ad is shown in a
 * NativeAdWrapView inside a weakly held group, and createNativeView inflates a template view for a
 * given ad.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tormelin.R
import com.tormelin.AndroidCompatUtils
import com.tormelin.advertise.AdResult as AdLoadResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdViewCleaner
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.NormalAdvertiseListener
import com.tormelin.advertise.admob.view.NativeAdWrapView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplatePortraitView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.lang.ref.WeakReference

class AdmobNativeImpl(context: Context?) {

    companion object {
        const val TAG = "AdmobNativeImpl"
        private val nativeAdUnitId = "/6499/example/native"

        fun getAdUnitId(): String {
            return nativeAdUnitId
        }

        /**
         * Runs from the AdLoader's forNativeAd callback. The paid listener is attached before the
         * ad is bound and passed on, so revenue for this ad reaches the same NativeAdResult that
         * the listener receives.
         */
        private fun onNativeAdLoaded(
            bundle: Bundle?,
            adUnitId: String,
            listener: AdvertiseListener<AdLoadResult>?,
            advertiseViewResult: NativeAdResult,
            nativeAd: NativeAd
        ) {

            AdmobTracker.reportLoaded(bundle, adUnitId, nativeAd.responseInfo, listener)
            nativeAd.setOnPaidEventListener {
                onNativeAdPaid(
                    bundle,
                    adUnitId,
                    nativeAd,
                    listener,
                    advertiseViewResult,
                    it
                )
            }

            advertiseViewResult.bindNativeAd(nativeAd)

            listener?.onAdLoad(advertiseViewResult)
        }

        private fun onNativeAdPaid(
            bundle: Bundle?,
            adUnitId: String,
            nativeAd: NativeAd,
            listener: AdvertiseListener<AdLoadResult>?,
            advertiseViewResult: NativeAdResult,
            adValue: AdValue
        ) {
            AdmobTracker.reportPaid(
                bundle,
                adUnitId,
                adValue,
                nativeAd.responseInfo,
                listener
            )

            advertiseViewResult.onPaidEvent(adValue)
        }

        /**
         * Portrait builds a TemplatePortraitView and landscape builds a TemplateView. A source of
         * "Core1" picks the c1 layout, and any other value, including the default, picks the other
         * layout. A null nativeAd still returns a styled template with no ad in it. The result is
         * the template itself, because apply returns its receiver.
         */
        @JvmStatic
        @JvmOverloads
        fun createNativeView(
            context: Context,
            nativeAd: NativeAd?,
            isPortrait: Boolean,
            source: String = ""
        ): View {
            // A color of 0 is fully transparent, so the template's main background is transparent.
            val styles = NativeTemplateStyle.Builder()
                .withMainBackgroundColor(ColorDrawable(0))
                .build()

            return if (isPortrait) {
                val template: TemplatePortraitView = when (source) {
                    "Core1" -> LayoutInflater.from(context)
                        .inflate(R.layout.layout_native_template_portrait_c1, null) as TemplatePortraitView

                    else -> LayoutInflater.from(context)
                        .inflate(R.layout.layout_native_template_portrait, null) as TemplatePortraitView
                }

                template.setStyles(styles)
                nativeAd?.let { template.setNativeAd(it) }
                template.apply {
                    descendantFocusability = (ViewGroup.FOCUS_BLOCK_DESCENDANTS)
                }
            } else {
                val template: TemplateView = when (source) {
                    "Core1" -> LayoutInflater.from(context)
                        .inflate(R.layout.layout_native_template_c1, null) as TemplateView

                    else -> LayoutInflater.from(context)
                        .inflate(R.layout.layout_native_template_c2, null) as TemplateView
                }

                template.setStyles(styles)
                nativeAd?.let { template.setNativeAd(it) }
                template.apply {
                    descendantFocusability = (ViewGroup.FOCUS_BLOCK_DESCENDANTS)
                }
            }
        }

    }

    private val maxLoadCount = 5

    fun configAdvertise(
        group: ViewGroup?,
        adUnitId: String?,
        extra: Bundle?,
        adListener: AdvertiseListener<AdLoadResult>?
    ): Boolean {
        // The group is cleared before the destroyed check, so a group that Utils.isDestroyed
        // rejects is still emptied while the method returns false.
        if (group == null) return false
        AdViewCleaner.clear(group)
        if (com.tormelin.frame.Utils.isDestroyed(group)) return false
        // The group is held weakly so a pending load does not keep the view alive. If the group is
        // gone when the ad arrives, the result is destroyed instead of shown.
        val ref = WeakReference(group)
        // Errors are passed to adListener when it is present. Pay, click and exposure are passed
        // only when adListener is a NormalAdvertiseListener. onAdLoaded and onEvent do nothing,
        // and onAdClose keeps the interface default.
        val realListener = object : NormalAdvertiseListener<AdLoadResult> {
            override fun onAdLoaded(advertiseInfo: AdvertiseInfo?) {

            }

            override fun onAdError(adError: AdError) {
                adListener?.onAdError(adError)
            }

            override fun onPayEvent(advertiseInfo: AdvertiseInfo) {
                if (adListener is NormalAdvertiseListener<*>) {
                    adListener.onPayEvent(advertiseInfo)
                }
            }

            override fun onADClicked(advertiseInfo: AdvertiseInfo) {
                if (adListener is NormalAdvertiseListener<*>) {
                    adListener.onADClicked(advertiseInfo)
                }
            }

            override fun onAdClose(advertiseInfo: AdvertiseInfo) {
                super.onAdClose(advertiseInfo)
            }

            override fun onAdExposure(advertiseInfo: AdvertiseInfo) {
                if (adListener is NormalAdvertiseListener<*>) {
                    adListener.onAdExposure(advertiseInfo)
                }
            }

            override fun onEvent(eventName: String?, bundle: Bundle?) {

            }

            // The view is attached only when both the group and adListener are still present;
            // otherwise the result is destroyed. The caller is told through onAdLoaded with an
            // AdvertiseInfo built from the result, not through onAdLoad.
            override fun onAdLoad(advertiseResult: AdLoadResult) {
                val bannerViewGroup = ref.get()
                if (bannerViewGroup != null && adListener != null) {
                    val context = bannerViewGroup.context
                    val wrapContainer = NativeAdWrapView(context)
                    bannerViewGroup.addView(wrapContainer)
                    wrapContainer.bind(advertiseResult, extra)

                    adListener?.let {
                        it.onAdLoaded(AdvertiseInfo(advertiseResult))
                    }
                } else {
                    advertiseResult.destroy()
                }
            }
        }

        loadNativeAd(group.context, adUnitId, extra, realListener)
        return true
    }

    fun loadNativeAd(
        context: Context,
        adUnitId: String?,
        extra: Bundle?,
        listener: AdvertiseListener<AdLoadResult>?
    ): Boolean {
        val appContext = context.applicationContext
        // adUnitId must be non-null. A null value throws NullPointerException before any loader is
        // built.
        val builder = AdLoader.Builder(appContext, adUnitId!!)

        // One result object is shared by the success callback and NativeAdListener, so load,
        // click, impression and revenue for this request all meet in one place.
        val advertiseViewResult =
            NativeAdResult(AdSdkType.ADMOB, AdType.NATIVE, AdmobUtils.getAppId(), adUnitId)

        val adLoader = builder
            .forNativeAd { nativeAd: NativeAd ->
                // OnNativeAdLoadedListener implementation.
                onNativeAdLoaded(
                    extra,
                    adUnitId,
                    listener,
                    advertiseViewResult,
                    nativeAd
                )
            }.withAdListener(
                NativeAdListener(
                    extra,
                    adUnitId,
                    listener,
                    advertiseViewResult
                )
            )
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        val requestBuilder = AdManagerAdRequest.Builder()
        // Errors thrown synchronously by loadAd are printed and swallowed, and the method returns
        // true either way. Failures reported by the SDK reach the listener through
        // NativeAdListener.
        try {
            adLoader.loadAd(requestBuilder.build())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return true
    }
}
