package com.tormelin.analytics

import android.content.Context
import android.os.Bundle
import android.view.View
import com.tormelin.ApplicationInit

/**
 * Reports the app's element clicks and exposures (event "element_click" / "element_exposure")
 * with the server's sensorsData for the element and the payload's properties.
 */
object TrackHelper {
    @JvmStatic
    fun trackElement(view: View?, elementId: String?, sensorsData: String?, isExposure: Boolean, payload: SensorsPayload?) {
        trackEvent(view?.context, elementId, sensorsData, payload, null, isExposure)
    }

    /** A click with an event name of its own (e.g. "completeTaskClick"). */
    @JvmStatic
    fun track(view: View?, eventName: String, elementId: String?, sensorsData: String?, payload: SensorsPayload?) {
        AnalyticsManager.getInstance().onEvent(view?.context ?: ApplicationInit.appContext, eventName, bundle(elementId, sensorsData, payload))
    }

    @JvmStatic
    fun trackEvent(context: Context?, elementId: String?, sensorsData: String?, payload: SensorsPayload?, extra: Bundle?, isExposure: Boolean) {
        val bundle = bundle(elementId, sensorsData, payload)
        extra?.let { bundle.putAll(it) }
        AnalyticsManager.getInstance().onEvent(context ?: ApplicationInit.appContext,
            if (isExposure) "element_exposure" else "element_click", bundle)
    }

    /** A browse task's result: the task and whether the user stayed long enough. */
    @JvmStatic
    fun trackBrowseTask(context: Context?, taskId: String, sensorsData: String?, completed: Boolean) {
        val bundle = bundle(null, sensorsData, null)
        bundle.putString("task_id", taskId)
        bundle.putBoolean("completed", completed)
        AnalyticsManager.getInstance().onEvent(context ?: ApplicationInit.appContext, "browse_task", bundle)
    }

    private fun bundle(elementId: String?, sensorsData: String?, payload: SensorsPayload?): Bundle {
        val bundle = Bundle()
        elementId?.let { bundle.putString("element_id", it) }
        sensorsData?.let { bundle.putString("sensors_data", it) }
        payload?.toBundle(bundle)
        return bundle
    }
}
