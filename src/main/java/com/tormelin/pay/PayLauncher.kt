package com.tormelin.pay

import android.app.Activity
import android.os.Bundle
import com.ralmetix.app.PayActivity
import com.ralmetix.app.PayChannelChecker
import com.ralmetix.app.PayChannelFactory
import com.tormelin.analytics.TrackElement
import com.tormelin.frame.pay.PayManager
import com.tormelin.localprice.LocalPriceHelper
import com.tormelin.netprotocol.data.ThirdPayInfo
import com.tormelin.recharge.RechargeData
import com.tormelin.zone.ndaction.RequestPayNdAction

/**
 * Starts paying for an item through the chosen way to pay (PayActivity, the store's pay screen).
 * The order carries the local price the user saw and where the payment was asked from. When no
 * way can take it, the payment ends unpaid at once (PayManager).
 */
object PayLauncher {
    const val REQUEST_CODE = 99

    /** The recharge dialog's card. */
    @JvmStatic
    fun pay(activity: Activity?, data: RechargeData, payInfo: ThirdPayInfo?, payExtra: String?, element: TrackElement): Boolean {
        val card = data.cardInfo
        if (card == null) {
            PayManager.dispatchPayIdle()
            return false
        }
        val extras = Bundle()
        extras.putString("payExtra", payExtra)
        extras.putString("element", element.id)
        extras.putString("customData", card.customData)
        return pay(activity, payInfo, card.shopItemId.toString(), card.getReferItemId(), card.code,
            data.getPrimaryText(), card.title, extras)
    }

    @JvmStatic
    fun pay(activity: Activity?, payInfo: ThirdPayInfo?, shopItemId: String?, itemId: String?, code: Int,
            money: String?, title: String?, extras: Bundle?): Boolean {
        val channel = PayChannelFactory.getPayChannel(payInfo?.code ?: PayChannelFactory.GOOGLE_PLAY, false)
        if (activity == null || !PayChannelChecker.check(activity, channel) || (itemId.isNullOrEmpty() && money.isNullOrEmpty())) {
            PayManager.dispatchPayIdle()
            return false
        }
        val bundle = extras ?: Bundle()
        bundle.putString("payScene", RequestPayNdAction.payScene)
        LocalPriceHelper.getOrderParam(itemId, code).forEach { (k, v) -> bundle.putString(k, v.toString()) }
        PayActivity.startPay(activity, REQUEST_CODE, channel.channelId, money, shopItemId, 0L, 0, itemId, title, bundle)
        return true
    }
}
