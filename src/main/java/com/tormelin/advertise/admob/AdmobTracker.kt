/*
 * Turns AdMob start-up and ad load steps into named tracking events delivered through the
 * listener's onEvent. Each ad event is a fresh Bundle holding the request's extras plus the unit
 * id and the step's details. The start-up pair shares one timestamp, so trackInitStart must run
 * before trackInitFinish.
 */
package com.tormelin.advertise.admob

import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInitListener
import com.tormelin.advertise.AdvertiseListener

/**
 * Tracking of AdMob start-up and loads: each step becomes an event (name + data, with the
 * request's own extras) sent to the listener's onEvent.
 */
object AdmobTracker {
    const val EVENT_INIT_START = "admob_init_start"
    const val EVENT_INIT_FINISH = "admob_init_finish"
    const val EVENT_REQUEST = "admob_ad_request"
    const val EVENT_LOADED = "admob_ad_loaded"
    const val EVENT_LOAD_FAILED = "admob_ad_load_failed"
    const val EVENT_PAID = "admob_ad_paid"

    /**
     * Set by trackInitStart and read by trackInitFinish. A second start before the finish
     * overwrites it, and a finish with no start measures from 0.
     */
    private var initStart = 0L

    fun trackInitStart(listener: AdvertiseInitListener?) {
        initStart = System.currentTimeMillis()
        listener?.onEvent(EVENT_INIT_START, Bundle())
    }

    fun trackInitFinish(listener: AdvertiseInitListener?) {
        listener?.onEvent(EVENT_INIT_FINISH, Bundle().apply {
            // For example, a start at 1000 ms and a finish at 1450 ms give a duration of 450.
            putLong("duration", System.currentTimeMillis() - initStart)
        })
    }

    fun trackRequest(adType: AdType, adUnitId: String?, bundle: Bundle?, listener: AdvertiseListener<*>?) {
        // adType is stored by its enum name, for example "BANNER".
        listener?.onEvent(EVENT_REQUEST, event(bundle, adUnitId).apply { putString("adType", adType.name) })
    }

    fun reportLoaded(bundle: Bundle?, adUnitId: String?, responseInfo: ResponseInfo?, listener: AdvertiseListener<*>?) {
        listener?.onEvent(EVENT_LOADED, event(bundle, adUnitId).apply {
            // adapter is null when AdMob returns no response info.
            putString("adapter", responseInfo?.mediationAdapterClassName)
        })
    }

    fun reportLoadFailed(bundle: Bundle?, adError: LoadAdError, adUnitId: String?, listener: AdvertiseListener<*>?) {
        listener?.onEvent(EVENT_LOAD_FAILED, event(bundle, adUnitId).apply {
            putInt("code", adError.code)
            putString("message", adError.message)
        })
    }

    fun reportPaid(
        bundle: Bundle?,
        adUnitId: String?,
        adValue: AdValue,
        responseInfo: ResponseInfo?,
        listener: AdvertiseListener<*>?
    ) {
        listener?.onEvent(EVENT_PAID, event(bundle, adUnitId).apply {
            putLong("valueMicros", adValue.valueMicros)
            putString("currencyCode", adValue.currencyCode)
            putInt("precisionType", adValue.precisionType)
            putString("adapter", responseInfo?.mediationAdapterClassName)
        })
    }

    /**
     * The request's extras are copied first and adUnitId is written after, so it replaces any
     * adUnitId key in them; the caller's Bundle is not modified.
     */
    private fun event(bundle: Bundle?, adUnitId: String?): Bundle = Bundle().apply {
        bundle?.let { putAll(it) }
        putString("adUnitId", adUnitId)
    }
}
