package com.tormelin.analytics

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
}
