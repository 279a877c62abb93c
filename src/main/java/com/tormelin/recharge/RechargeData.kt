package com.tormelin.recharge

import com.tormelin.localprice.LocalPriceHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.ActiveData
import com.tormelin.netprotocol.data.CardInfo
import com.tormelin.netprotocol.data.ChargeItem_3707
import com.tormelin.netprotocol.data.StoreSvipDto
import com.tormelin.netprotocol.data.ThirdPayInfo
import java.util.ArrayList

/**
 * What the recharge dialog offers (a 3721 answer): the card to buy, a coin bundle banner, an SVIP
 * offer and the ways to pay, with the way to pay chosen. Prices are shown in the store's local
 * price when it gave one.
 */
class RechargeData {
    var cardInfo: CardInfo? = null
    var chargeItem: ChargeItem_3707? = null
    var svipItem: StoreSvipDto? = null
    var payInfoList: ArrayList<ThirdPayInfo>? = null
    var payInfo: ThirdPayInfo? = null
    /** Passed to the payment as it is (the order's extra data). */
    var payExtra: String? = null

    val trackData: String? get() = cardInfo?.sensorsData
    val trackInfo: String? get() = cardInfo?.exposureData
    val giftText: String get() = cardInfo?.getRealRemark() ?: ""

    fun getTitleText(): String? = cardInfo?.title

    fun getSubtitleText(): String? = cardInfo?.renewalTitle

    /** The price to pay, in the store's local price when known. */
    fun getPrimaryText(): String? {
        val card = cardInfo ?: return null
        return LocalPriceHelper.getPriceText(card.totalStr, card.getReferItemId(), card.code)
    }

    /** The struck original price ("" without one). */
    fun getOriginText(): String {
        val card = cardInfo ?: return ""
        if (!card.hasOriginPrice()) return ""
        return LocalPriceHelper.getPriceText(card.originalTitle, card.getReferItemId(), card.code,
            card.originalTitleFloat, card.getActualPriceYuan()) ?: ""
    }

    fun getDiscountText(): String? = cardInfo?.getPercent()

    fun getLabelText(): String? = cardInfo?.getCorner()

    /** The chosen way to pay's minimum-spend tip. */
    fun getMinLimitPrice(): String? = payInfo?.minLimitTip

    fun getActiveData(): ActiveData? = cardInfo?.getActiveData()

    fun getPayMode(): Int = payInfo?.code ?: 0

    companion object {
        @JvmStatic
        fun from(response: ProtocolData.Response_3721): RechargeData = RechargeData().apply {
            cardInfo = response.cardInfo
            chargeItem = response.chargeItem
            svipItem = response.svipItem
            payInfoList = response.payInfoList
        }

        /** data with payInfo as the way to pay (an empty offer for no data). */
        @JvmStatic
        fun from(data: RechargeData?, payInfo: ThirdPayInfo?): RechargeData = RechargeData().apply {
            cardInfo = data?.cardInfo
            chargeItem = data?.chargeItem
            svipItem = data?.svipItem
            payInfoList = data?.payInfoList
            payExtra = data?.payExtra
            this.payInfo = payInfo
        }
    }
}
