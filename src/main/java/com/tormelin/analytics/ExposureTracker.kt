package com.tormelin.analytics

import android.view.View
import com.tormelin.R

/**
 * Exposure of an action link shown on a view (e.g. a watch-ad button): reported once per view and
 * link, the link being kept on the view.
 */
object ExposureTracker {
    @JvmStatic
    fun reportExposure(view: View?, ndAction: String?) {
        if (view == null || ndAction.isNullOrEmpty()) return
        if (view.getTag(R.id.style_exposure_action) == ndAction) return
        view.setTag(R.id.style_exposure_action, ndAction)
        val payload = SensorsPayload().apply { elementName = ndAction }
        TrackHelper.trackElement(view, "action_link", null, true, payload)
    }
}
