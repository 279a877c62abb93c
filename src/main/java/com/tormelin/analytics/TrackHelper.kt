package com.tormelin.analytics

import android.content.Context
import android.os.Bundle
import android.view.View
import com.tormelin.ApplicationInit
import com.tormelin.bookread.text.readfile.BookChapterInfo

/** Reports the recharge offers' clicks and exposures, with the chapter being read if any. */
object TrackHelper {
    @JvmStatic
    fun trackCloseClick(view: View?, elementId: String?, payload: SensorsPayload?) {
        val bundle = Bundle()
        bundle.putString("element_id", elementId)
        payload?.toBundle(bundle)
        report(view, "element_close", bundle)
    }

    /** A tap on Pay (autoPay: the report made when the offer is shown). */
    @JvmStatic
    fun trackRechargeClick(view: View?, readInfo: BookChapterInfo?, secondsLeft: Int, price: String?,
                           subtitle: String?, elementId: String?, autoPay: Boolean) {
        val bundle = recharge(readInfo, secondsLeft, price, elementId)
        bundle.putString("subtitle", subtitle)
        bundle.putBoolean("auto_pay", autoPay)
        report(view, "recharge_click", bundle)
    }

    @JvmStatic
    fun trackRechargeExpose(view: View?, readInfo: BookChapterInfo?, secondsLeft: Int, title: String?, elementId: String?) {
        report(view, "recharge_exposure", recharge(readInfo, secondsLeft, title, elementId))
    }

    private fun recharge(readInfo: BookChapterInfo?, secondsLeft: Int, text: String?, elementId: String?): Bundle {
        val bundle = Bundle()
        bundle.putString("element_id", elementId)
        bundle.putString("text", text)
        bundle.putInt("seconds_left", secondsLeft)
        readInfo?.let {
            bundle.putString("book_id", it.bookId)
            bundle.putInt("chapter_index", it.chapterIndex)
        }
        return bundle
    }

    private fun report(view: View?, event: String, bundle: Bundle) {
        AnalyticsManager.getInstance().onEvent(view?.context ?: ApplicationInit.appContext, event, bundle)
    }

    /** An element click or exposure ("element_click" / "element_exposure") with the server's sensorsData. */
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

    /** An element's exposure or click with the chapter being read (secondsLeft/text as in the recharge reports). */
    @JvmStatic
    fun trackExposure(view: View?, readInfo: BookChapterInfo?, secondsLeft: Int, text: String?, sensorsData: String?,
                      elementId: String?, isExposure: Boolean) {
        val bundle = recharge(readInfo, secondsLeft, text, elementId)
        sensorsData?.let { bundle.putString("sensors_data", it) }
        report(view, if (isExposure) "element_exposure" else "element_click", bundle)
    }

    /** An nd action an element launches (or offers), by the action's name. */
    @JvmStatic
    fun reportAction(context: Context?, action: String?, elementId: String?, payload: SensorsPayload?) {
        val bundle = bundle(elementId, null, payload)
        bundle.putString("action", action)
        AnalyticsManager.getInstance().onEvent(context ?: ApplicationInit.appContext, "element_action", bundle)
    }

    /** A click on an element (code) with the element's properties (a JSON object). */
    @JvmStatic
    fun trackClick(context: Context?, elementName: String?, properties: String?, code: String?) {
        element(context, "element_click", elementName, properties, code, null)
    }

    @JvmStatic
    fun trackExposure(context: Context?, properties: String?, code: String?) {
        element(context, "element_exposure", null, properties, code, null)
    }

    /** A book opened from an element (code); exposure false: a click. */
    @JvmStatic
    fun trackBook(context: Context?, bookId: String?, sensorsData: String?, code: String?, exposure: Boolean, payload: SensorsPayload?) {
        val bundle = Bundle()
        bundle.putString("book_id", bookId)
        bundle.putString("sensors_data", sensorsData)
        bundle.putString("code", code)
        payload?.toBundle(bundle)
        AnalyticsManager.getInstance().onEvent(context ?: ApplicationInit.appContext, if (exposure) "book_exposure" else "book_click", bundle)
    }

    /** The element (code) was left without a choice. */
    @JvmStatic
    fun trackLeave(view: View?, code: String?, payload: SensorsPayload?) {
        element(view?.context, "element_leave", null, null, code, payload)
    }

    private fun element(context: Context?, event: String, elementName: String?, properties: String?, code: String?, payload: SensorsPayload?) {
        val bundle = Bundle()
        elementName?.takeIf { it.isNotEmpty() }?.let { bundle.putString("element_name", it) }
        properties?.let { bundle.putString("properties", it) }
        bundle.putString("code", code)
        payload?.toBundle(bundle)
        AnalyticsManager.getInstance().onEvent(context ?: ApplicationInit.appContext, event, bundle)
    }
}
