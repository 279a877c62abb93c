/*
 * Connects the app's advertising interface to the AppLovin MAX SDK. init keeps the application
 * context and starts SDK initialization unless a GDPR updater reports that it is not ready.
 * requestAdvertise queues requests while the SDK is not ready, then sends each one to the adapter
 * for its ad type. The volatile init field moves from not-initialized to in-progress to done, and
 * the SDK callback creates the adapters before it marks initialization done and drains the queue
 * on the main thread.
 */
package com.tormelin.maxadvertise

import maxad.BannerAdapter
import maxad.InterstitialAdapter
import maxad.MaxSdkHelper
import maxad.NativeAdapter
import maxad.RewardedAdapter
import maxad.SplashAdapter
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.MainThread
import crash.CrashReporter
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.tormelin.MetaDataReader
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseApi
import com.tormelin.advertise.AdvertiseApiAdapter
import com.tormelin.advertise.AdvertiseInitListener
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.AdResult as AdvertiseResult
import com.tormelin.advertise.AdResult as AdvertiseViewResult
import com.tormelin.advertise.GdprDataUpdate
import com.google.auto.service.AutoService
import java.lang.ref.WeakReference
import com.tormelin.frame.FrameConst as MainThreadUtil

/**
 * Registered through AutoService as an AdvertiseApi implementation, so it can be found by service
 * loading.
 */
@AutoService(AdvertiseApi::class)
class MaxAdvertiseImpl : AdvertiseApiAdapter() {
    companion object {
        private const val TAG = "MaxAdvertiseImpl"

        /**
         * initSdk proceeds only from this state. A failed start returns here, which allows a
         * retry.
         */
        private const val STATE_NOT_INIT = 0
        private const val STATE_INIT_DONE = 1
        private const val STATE_INIT_ING = 2

        /**
         * Metadata key that holds the SDK key, read when the initialization configuration is
         * built.
         */
        private const val SDK_KEY = "MAX_SDK_KEY"
    }

    /**
     * Written inside the SDK initialization callback and read on the main thread, so volatile
     * makes the state change visible there.
     */
    @Volatile
    private var init = STATE_NOT_INIT

    private var applicationContext: Context? = null
    /**
     * All adapters stay null until the initialization callback creates them; a request that
     * reaches dispatch with a null adapter returns false.
     */
    private var bannerImpl: BannerAdapter? = null
    private var splashImpl: SplashAdapter? = null
    private var rewardedImpl: RewardedAdapter? = null
    private var nativeImpl: NativeAdapter? = null
    private var interstitialImpl: InterstitialAdapter? = null

    private var gdprDataUpdate: GdprDataUpdate? = null

    override fun getSupportSdk(): AdSdkType =
        AdSdkType.MAX

    /**
     * Created on the first queued request and set back to null each time the queue is drained.
     */
    private var delayWorkAfterInit: ArrayList<Runnable>? = null

    override fun init(context: Context, initListener: AdvertiseInitListener?) {
        super.init(context, initListener)
        applicationContext = context.applicationContext
        MaxSdkHelper.setContext(applicationContext)
        // Called again on every request, so initialization can begin later, once GDPR is ready.
        checkToInitSDK(context)
    }


    override fun isSupport(sdkType: AdSdkType?, adType: AdType?): Boolean {
        if (sdkType == AdSdkType.MAX) {
            when (adType) {
                AdType.NATIVE,
                AdType.NATIVE_VIDEO,
                AdType.BANNER,
                AdType.REWARDED_VIDEO,
                AdType.SPLASH,
                AdType.INTERSTITIAL -> return true
                else -> return false
            }
        }

        return false
    }

    @Suppress("UNCHECKED_CAST")
    @MainThread
    override fun <T : AdResult> requestAdvertise(
        context: Context?,
        sdkType: AdSdkType?,
        adType: AdType?,
        adUnitId: String?,
        bundle: Bundle?,
        listener: AdvertiseListener<T>?
    ): Boolean {
        if (sdkType != AdSdkType.MAX) {
            return false
        }

        if (!isSupport(sdkType, adType)) {
            return false
        }

        // A null context throws here, before any queuing or dispatch.
        checkToInitSDK(context!!)

        // A request made before initialization finishes is queued and reports true at once. The
        // queued task holds the context weakly. If that context is gone when the task runs, the
        // request is dropped and the listener is never called. A failed init answers it with an
        // error.
        if (init != STATE_INIT_DONE) {// sdk 未初始化
            if (delayWorkAfterInit == null) {
                delayWorkAfterInit = ArrayList()
            }
            val reference = WeakReference<Context>(context)
            val runnable: Runnable = Runnable {
                val context = reference.get() ?: return@Runnable
                // Seeing the not-initialized state here means the start failed and the state was
                // reset.
                if (init == STATE_NOT_INIT) {
                    listener?.onAdError(AdError(AdSdkType.MAX, adType, null, adUnitId, 9999, "Advertise Component has Not inited！"))
                    return@Runnable
                }
                // Runs the request again now that initialization is done, so it reaches the
                // adapter dispatch below.
                requestAdvertise(context, sdkType, adType, adUnitId, bundle, listener)
            }
            delayWorkAfterInit?.add(runnable)
            return true
        }

        when (adType) {
            AdType.NATIVE_VIDEO, AdType.NATIVE -> {
                // A missing native adapter gives null, which compares as false.
                return nativeImpl?.request(
                    context,
                    adUnitId,
                    bundle,
                    listener as AdvertiseListener<AdvertiseViewResult>
                ) == true
            }

            // If the adapter is null, the let block is skipped and execution falls through to
            // return false.
            AdType.BANNER -> {
                bannerImpl?.let {
                    return it.request(context, adUnitId, bundle, listener as AdvertiseListener<AdvertiseViewResult>)
                }
            }

            AdType.REWARDED_VIDEO -> {
                rewardedImpl?.let {
                    return it.request(context, adUnitId, bundle, listener as AdvertiseListener<AdvertiseResult>)
                }
            }

            AdType.SPLASH -> {
                splashImpl?.let {
                    return it.request(context, adUnitId, bundle, listener as AdvertiseListener<AdvertiseResult>)
                }
            }

            AdType.INTERSTITIAL -> {
                interstitialImpl?.let {
                    return it.request(context, adUnitId, bundle, listener as AdvertiseListener<AdvertiseResult>)
                }
            }

            else -> {}
        }

        return false
    }

    private fun checkToInitSDK(context: Context) {
        // When a GDPR updater is set, initialization waits until it reports ready; without an
        // updater it starts at once.
        gdprDataUpdate?.let {
            if (it.isGdprReady()) {// 取到 gdpr
                initSdk(context)
            }
            return
        }

        initSdk(context)
    }

    private fun initSdk(context: Context) {
        // Blocks a second start while one is in progress or already done.
        if (init != STATE_NOT_INIT) {
            return
        }

        init = STATE_INIT_ING

        kotlin.runCatching {
            val configuration = AppLovinSdkInitializationConfiguration.builder(
                MetaDataReader.getMetaData(context, SDK_KEY, null),
                context
            ).setMediationProvider("max").build()
            AppLovinSdk.getInstance(context)
                .initialize(configuration) {
                    // The adapters are created before the state becomes done, so queued requests
                    // that re-enter find them.
                    bannerImpl = BannerAdapter()
                    splashImpl = SplashAdapter()
                    rewardedImpl = RewardedAdapter()
                    nativeImpl = NativeAdapter()
                    interstitialImpl = InterstitialAdapter()

                    init = STATE_INIT_DONE

                    tryStartDelayWork()
                }
        }.onFailure {
            // A failure while building the configuration or starting initialization resets the
            // state so a later call can retry. Queued requests are answered with an error.
            init = STATE_NOT_INIT
            tryStartDelayWork()
            CrashReporter.report(it)
        }
    }

    private fun tryStartDelayWork() {
        // Drains the queue on the main thread, which matches the @MainThread contract of
        // requestAdvertise.
        MainThreadUtil.runOnMainThread {
            val temp = delayWorkAfterInit
            // The queue is cleared before its tasks run, so any request queued while they run goes
            // into a fresh list.
            delayWorkAfterInit = null
            temp?.forEach {
                it.run()
            }
        }
    }

    override fun setGDPRUpdate(update: GdprDataUpdate?) {
        // Only stores the updater and does not start initialization; the next init or request call
        // checks it.
        gdprDataUpdate = update
    }


    override fun <T : AdvertiseListener<*>?> configAdvertise(
        group: ViewGroup?,
        sdkType: AdSdkType?,
        adType: AdType?,
        adUnitId: String?,
        bundle: Bundle?,
        listener: T?
    ): Boolean {
        // Always returns false, and nothing is configured.
        return false
    }

    override fun startTestAd() {
        // Uses the context stored by init to open the mediation debugger.
        AppLovinSdk.getInstance(applicationContext).showMediationDebugger()
    }
}
