package com.tormelin.analytics

import android.os.Bundle
import android.view.View
import com.tormelin.ApplicationInit

/** Clicks on content (a book in a block: like / dislike / readbook) and on elements, with the server's tracking data. */
class EventReporter private constructor() {
    fun reportContentClick(view: View, sensorsData: String?, type: String, isExposure: Boolean, contentSensorsData: String?) {
        val bundle = Bundle()
        bundle.putString("sensors_data", sensorsData)
        bundle.putString("content_sensors_data", contentSensorsData)
        bundle.putString("type", type)
        AnalyticsManager.getInstance().onEvent(view.context, if (isExposure) "content_exposure" else "content_click", bundle)
    }

    fun reportElementClick(view: View?, sensorsData: String?) {
        val bundle = Bundle()
        bundle.putString("sensors_data", sensorsData)
        AnalyticsManager.getInstance().onEvent(view?.context ?: ApplicationInit.appContext, "element_click", bundle)
    }

    companion object {
        @JvmStatic
        val instance = EventReporter()
    }

    /** An element (named by its label) shown to the user. */
    fun reportExpose(view: View?, elementName: String) {
        reportElement(view, "element_exposure", elementName)
    }

    /** An element (named by its label) tapped. */
    fun reportClick(view: View?, elementName: String) {
        reportElement(view, "element_click", elementName)
    }

    private fun reportElement(view: View?, event: String, elementName: String) {
        val bundle = Bundle()
        bundle.putString("element_name", elementName)
        AnalyticsManager.getInstance().onEvent(view?.context ?: ApplicationInit.appContext, event, bundle)
    }
}
