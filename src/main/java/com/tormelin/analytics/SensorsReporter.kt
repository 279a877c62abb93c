package com.tormelin.analytics

import android.os.Bundle
import com.tormelin.ApplicationInit

/** Sends a list's exposure with its properties and the shown item's payload. */
object SensorsReporter {
    @JvmStatic
    fun report(properties: Map<String, Any?>, payload: SensorsPayload?) {
        val bundle = Bundle()
        properties.forEach { (key, value) -> bundle.putString(key, value?.toString()) }
        payload?.toBundle(bundle)
        AnalyticsManager.getInstance().onEvent(ApplicationInit.appContext, "list_exposure", bundle)
    }
}
