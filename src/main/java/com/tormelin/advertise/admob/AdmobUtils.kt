package com.tormelin.advertise.admob

import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType

/**
 * The AdMob app id read at init, the application context loads use, and what AdMob callbacks
 * turn into.
 */
object AdmobUtils {
    private var context: Context? = null
    private var appId: String? = null

    fun setContext(context: Context?) {
        this.context = context?.applicationContext
    }

    /** The context a load runs with: the application's, so a pending load holds no activity. */
    fun loadContext(context: Context): Context = this.context ?: context.applicationContext

    fun setAppId(appId: String?) {
        this.appId = appId
    }

    fun getAppId(): String? = appId

    /** Revenue of a paid event: micros, currency, precision, and the adapter that served it. */
    fun buildRevenueInfo(adValue: AdValue, responseInfo: ResponseInfo?): Map<String, Any?> = mapOf(
        "valueMicros" to adValue.valueMicros,
        "currencyCode" to adValue.currencyCode,
        "precisionType" to adValue.precisionType,
        "adapter" to responseInfo?.mediationAdapterClassName
    )

    fun loadError(adType: AdType, adUnitId: String?, error: LoadAdError): AdError =
        AdError(AdSdkType.ADMOB, adType, appId, adUnitId, error.code, error.message, error.responseInfo)
}
