package com.tormelin.recharge

import android.view.View
import com.tormelin.frame.pay.PayManager
import com.tormelin.netprotocol.data.LimitTimePopVo

/**
 * The notice of a limited-time recharge discount. Only its callback is part of this build: what a
 * screen offering the discount (the recharge dialog) does for it.
 */
class RechargeDiscountNotifyDialog {
    interface Callback : PayManager.PayCallback {
        /** Seconds left of the offer (0 when no countdown shows). */
        val countdownSeconds: Int

        /** Shows the price again (rolling to it unless immediate). */
        fun onRefresh(immediate: Boolean)

        fun showTipPopup()

        /** The view the discount's price rolls into. */
        fun getScrollAnchor(data: LimitTimePopVo?): View?
    }
}
