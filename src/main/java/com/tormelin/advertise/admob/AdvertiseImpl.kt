/*
 * Adapts the Google Mobile Ads SDK to the AdvertiseApi interface and registers it for AutoService
 * lookup. init stores the application context and app id, builds one loader per ad format and
 * starts SDK initialization on a coroutine. The init field then moves from not-init to
 * in-progress, and on to done, or back to not-init on failure. requestAdvertise and
 * configAdvertise check that state first: while init runs they answer with error 9999; before init
 * they start it and replay the same call when it ends; once done they track the request and hand
 * it to the loader for the ad type.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.applovin.sdk.AppLovinSdk
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdvertiseApi
import com.tormelin.advertise.AdvertiseApiAdapter
import com.tormelin.advertise.AdvertiseInitListener
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.AdvertiseRewardAd
import com.tormelin.advertise.RewardAdListener
import com.tormelin.common.ToastUtil
import com.tormelin.extend.Utils
import com.tormelin.MetaDataReader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.auto.service.AutoService
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AutoService(AdvertiseApi::class)
class AdvertiseImpl : AdvertiseApiAdapter() {

    companion object {
        private const val TAG: String = "AdvertiseImpl"
        private const val ADMOB_APP_ID: String = "com.google.android.gms.ads.APPLICATION_ID"
        /**
         * Values of init: 0 before initialization or after a failed one, 1 once the SDK completion
         * callback ran, 2 while initialization is in flight.
         */
        private const val STATE_NOT_INIT = 0
        private const val STATE_INIT_DONE = 1
        private const val STATE_INIT_ING = 2
    }

    /**
     * Set by init; invokeAfterInit and testMode dereference it with !!, so both need init to have
     * run first.
     */
    private var applicationContext: Context? = null

    /** Error 9999, answered to a request made while init runs or after it failed. */
    private fun notInitedError(adType: AdType, adUnitId: String) =
        AdError(AdSdkType.ADMOB, adType, AdmobUtils.getAppId(), adUnitId, 9999, "Advertise Component has Not inited！", null)
    @Volatile
    internal var init = STATE_NOT_INIT
    private var advertiseInitListener: AdvertiseInitListener? = null

    /**
     * Built in init. If a constructor throws, that loader and every one built after it stay null,
     * and a request for their types returns false.
     */
    private var splashImpl: AdmobSplashImpl? = null
    private var nativeImpl: AdmobNativeImpl? = null
    private var bannerImpl: AdmobBanner? = null
    private var interstitialImpl: AdmobInterstitialImpl? = null
    private var rewardedImpl: AdmobRewardedImpl? = null

    override fun getSupportSdk(): AdSdkType {
        return AdSdkType.ADMOB
    }

    override fun loadFaceBookNativeAd(
        act: Context,
        unitId: String,
        viewGroup: ViewGroup,
    ) {
        throw RuntimeException("unsupport!!!")
    }

    override fun getAdView(context: Context, position: Int, gdsId: String, type: Int): View {
        throw RuntimeException("unsupport!!!")
    }

    override fun bindView(view: View, type: Int, gdsId: String) {
        throw RuntimeException("unsupport!!!")
    }

    override fun init(context: Context, advertiseInitListener: AdvertiseInitListener) {
        // The application context is kept rather than the caller's, and AdmobUtils receives it
        // before the loaders are built and before initialization starts.
        applicationContext = context.applicationContext
        AdmobUtils.setContext(applicationContext)
        this.advertiseInitListener = advertiseInitListener

        // Looked up through MetaDataReader under the AdMob app id key with null as default;
        // AdmobUtils.getAppId later puts it into every error built by notInitedError.
        val appId = MetaDataReader.getMetaData(applicationContext, ADMOB_APP_ID, null)

        AdmobUtils.setAppId(appId)


        // A failure here is only printed; loaders built before the failing one are kept and
        // initialization still starts.
        try {
            splashImpl = AdmobSplashImpl()
            nativeImpl = AdmobNativeImpl(applicationContext)
            bannerImpl = AdmobBanner(applicationContext)
            interstitialImpl = AdmobInterstitialImpl()
            rewardedImpl = AdmobRewardedImpl()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        // No runnable: this only starts the SDK. If a request has already set the state to
        // in-progress, this call returns without starting a second one.
        invokeAfterInit(null)

    }

    /**
     * Six ad types report support for ADMOB; any other SDK type, including null, gives false.
     */
    override fun isSupport(type: AdSdkType?, adType: AdType): Boolean {
        if (type == AdSdkType.ADMOB) {
            when (adType) {
                AdType.NATIVE, AdType.NATIVE_VIDEO, AdType.BANNER, AdType.INTERSTITIAL, AdType.REWARDED_VIDEO, AdType.SPLASH -> return true
                else -> {
                }
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : AdResult> requestAdvertise(
        context: Context,
        adSdkType: AdSdkType,
        adType: AdType,
        adUnitId: String,
        contextData: Bundle?,
        advertiseListener: AdvertiseListener<T>
    ): Boolean {
        // False means not handled: returned on devices matched by isChinaSpecilDevice or for any
        // SDK other than ADMOB.
        if (isChinaSpecilDevice) {
            return false
        }
        if (adSdkType != AdSdkType.ADMOB) {
            return false
        }

        // A request arriving while init is in flight is not queued: it gets error 9999 at once and
        // true is returned.
        if (init == STATE_INIT_ING) {
            advertiseListener.onAdError(notInitedError(adType, adUnitId))
            return true
        }

        // Never initialized or failed: start init and replay this same call from the completion
        // path. The context is held weakly so a pending request does not keep it alive; if it was
        // collected before init ends, the replay is dropped with no callback.
        if (init != STATE_INIT_DONE) {
            val contextRef: WeakReference<Context> = WeakReference<Context>(context)
            this.invokeAfterInit(
                Runnable {
                    // Checked again because the runnable also runs from the failure paths, where
                    // the state is back to not-init; replaying then would start init once more
                    // instead of answering the listener.
                    if (init != STATE_INIT_DONE) {
                        advertiseListener.onAdError(notInitedError(adType, adUnitId))
                        return@Runnable
                    }
                    val ctx: Context? = contextRef.get()
                    ctx?.run {
                        requestAdvertise(
                            ctx,
                            adSdkType,
                            adType,
                            adUnitId,
                            contextData,
                            advertiseListener
                        )
                    }
                })
            return true
        }

        // Initialized path: track the request, then dispatch by type. A null loader or an unlisted
        // type falls through to return false.
        AdmobTracker.trackRequest(adType, adUnitId, contextData, advertiseListener)
        when (adType) {
            AdType.NATIVE, AdType.NATIVE_VIDEO -> {
                nativeImpl?.let {
                    // The cast is unchecked because of erasure, so nothing verifies at runtime
                    // that T matches the result the loader delivers.
                    return it.loadNativeAd(context, adUnitId, contextData, advertiseListener as AdvertiseListener<AdResult>)
                }
            }

            AdType.BANNER -> {
                bannerImpl?.let {
                    return it.loadBanner(
                        context,
                        adUnitId,
                        contextData,
                        advertiseListener as AdvertiseListener<AdResult>
                    )
                }
            }

            AdType.INTERSTITIAL -> {
                interstitialImpl?.let {
                    return it.loadInterstitial(
                        context,
                        adUnitId,
                        contextData,
                        advertiseListener
                    )
                }
            }

            AdType.SPLASH -> {
                splashImpl?.let {
                    return it.loadSplash(context, adUnitId, contextData, advertiseListener)
                }
            }

            AdType.REWARDED_VIDEO -> {
                rewardedImpl?.let {
                    return it.loadRewarded(context, adUnitId, contextData, advertiseListener)
                }
            }

            else -> {
                //ignore
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : AdvertiseListener<*>> configAdvertise(
        viewGroup: ViewGroup,
        adSdkType: AdSdkType,
        adType: AdType,
        adUnitId: String,
        data: Bundle,
        listener: T
    ): Boolean {
        if (isChinaSpecilDevice) {
            return false
        }
        if (adSdkType != AdSdkType.ADMOB) {
            return false
        }

        if (init == STATE_INIT_ING) {
            listener.onAdError(notInitedError(adType, adUnitId))
            return true
        }

        // Created before the state check but only read by the replay runnable, so a container
        // removed while init runs can be collected.
        val viewGroupWeakReference: WeakReference<ViewGroup> = WeakReference<ViewGroup>(viewGroup)
        if (init != STATE_INIT_DONE) {
            this.invokeAfterInit(
                Runnable {
                    // If the view group was collected while init ran, the replay is skipped and
                    // the listener gets no callback. A failed init is reported as an error.
                    val viewGroupRef: ViewGroup? = viewGroupWeakReference.get()
                    if (viewGroupRef == null) {
                        return@Runnable
                    }
                    if (init != STATE_INIT_DONE) {
                        listener.onAdError(notInitedError(adType, adUnitId))
                        return@Runnable
                    }
                    this.configAdvertise(viewGroupRef, adSdkType, adType, adUnitId, data, listener)
                })
            return true
        }
        AdmobTracker.trackRequest(adType, adUnitId, data, listener)
        // Only native and banner can be bound into a container; interstitial, splash and rewarded
        // requests return false here even though isSupport accepts them.
        when (adType) {
            AdType.NATIVE, AdType.NATIVE_VIDEO -> {
                nativeImpl?.let {
                    return it.configAdvertise(viewGroup, adUnitId, data, listener as AdvertiseListener<AdResult>)
                }
            }

            AdType.BANNER -> {
                bannerImpl?.let {
                    return it.loadBannerInto(viewGroup, adUnitId, data, listener)
                }
            }

            else -> {
                // ignore
            }
        }
        return false
    }

    override fun registerWebView(webView: WebView) {
        MobileAds.registerWebView(webView)
    }

    @Deprecated("")
    override fun requestAd(
        adSdkType: AdSdkType,
        adType: AdType,
        adUnitId: String,
        listener: AdvertiseListener<*>?
    ) {

    }

    /**
     * Needs init to have run, since testMode dereferences applicationContext with !!.
     */
    override fun startTestAd() {
        testMode()
    }

    override fun loadRewardAd(
        context: Context,
        unitId: String,
        adSdkType: AdSdkType,
        listener: RewardAdListener,
        isVideo: Boolean
    ): AdvertiseRewardAd<*>? {
        // Returns null for every input; rewarded ads are served by requestAdvertise with
        // REWARDED_VIDEO.
        return null;
    }

    /**
     * 初始化admob，完成后执行 runnable
     */
    private fun invokeAfterInit(runnable: Runnable?) {
        // A second caller during init is ignored and its runnable dropped; the public paths avoid
        // this by answering with error 9999 before they call here.
        if (init == STATE_INIT_ING) {
            return
        }
        init = STATE_INIT_ING
        try {
            AdmobTracker.trackInitStart(advertiseInitListener)

            // The fresh SupervisorJob becomes this coroutine's parent in place of the scope's job,
            // so a failure goes to the handler below instead of cancelling the app scope.
            Utils.appScope().launch(
                SupervisorJob().plus(Dispatchers.IO)
                    .plus(CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        // On failure the state returns to not-init and the runnable runs in a new
                        // coroutine; it sees the state is not done and reports error 9999, and a
                        // later request can start init again.
                        init = STATE_NOT_INIT
                        Utils.appScope().launch { runnable?.run() }
                    })
            ) {
                AppLovinSdk.getInstance(applicationContext!!).mediationProvider = "max"
                // The state becomes done only inside the completion callback, so requests arriving
                // before it still see in-progress. After the flag is set, the listener hears of
                // success, the finish is tracked, and only then does the replayed request run.
                MobileAds.initialize(applicationContext!!) { status ->
                    init = STATE_INIT_DONE
                    val adapterStatusMap = status.adapterStatusMap
                    adapterStatusMap.keys.forEach {
                        val adapterStatus = adapterStatusMap[it]
                        String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            it,
                            adapterStatus!!.description,
                            adapterStatus.latency
                        )
                    }
                    advertiseInitListener?.onInitSuccess(AdSdkType.ADMOB)
                    AdmobTracker.trackInitFinish(advertiseInitListener)
                    runnable?.run()
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            // Covers a throw from tracking or from launching itself: the same reset as the
            // handler, but the runnable runs on the calling thread.
            init = STATE_NOT_INIT
            runnable?.run()
        }

    }

    /**
     * Recomputed on each read. True when brand or manufacturer equals Redmi or Xiaomi, ignoring
     * case, and model or device contains 9A, Y5 or 3A, case-sensitive; brand Xiaomi with model
     * Redmi 9A gives true, brand Xiaomi with model 10 gives false.
     */
    private val isChinaSpecilDevice: Boolean
        get() {
            var isSpecRom = false
            try {
                isSpecRom =
                    "Redmi".equals(Build.BRAND, ignoreCase = true) || "Redmi".equals(
                        Build.MANUFACTURER,
                        ignoreCase = true
                    ) || "Xiaomi".equals(
                        Build.BRAND,
                        ignoreCase = true
                    ) || "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
                isSpecRom = isSpecRom && (Build.MODEL.contains("9A") || Build.DEVICE.contains("9A") || Build.MODEL.contains(
                    "Y5"
                ) || Build.DEVICE.contains("Y5") || Build.MODEL.contains("3A") || Build.DEVICE.contains(
                    "3A"
                ))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return isSpecRom
        }

    private fun testMode() {
        val builder = AdRequest.Builder()
        val adRequest = builder.build()
        adRequest.isTestDevice(applicationContext!!)

        // 打开 Ad Inspector，出错时提示错误信息
        MobileAds.openAdInspector(
            applicationContext!!
        ) { adInspectorError -> ToastUtil.showToast(adInspectorError?.message) }
    }
}
