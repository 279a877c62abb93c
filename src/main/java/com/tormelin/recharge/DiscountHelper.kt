package com.tormelin.recharge

import android.view.View
import android.widget.TextView
import com.tormelin.utilfile.view.ViewUtils
import com.tormelin.widgets.RollingTextView

/**
 * The recharge dialog's price part: the price (rolled to on a refresh), the struck original price,
 * the discount text and the label before the price; with a limited-time offer it points the
 * user at the discount once.
 */
class DiscountHelper(
    private val helper: ExposureTypeHelper,
    private val labelView: TextView?,
    private val rollingPrice: RollingTextView,
    private val originPrice: TextView,
    private val discountText: TextView
) {
    private var enabled = false
    private var tipShown = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun update(data: RechargeData, refresh: Boolean, immediate: Boolean, callback: RechargeDiscountNotifyDialog.Callback) {
        rollingPrice.setRollingText(data.getPrimaryText(), enabled && refresh && !immediate)
        val origin = data.getOriginText()
        originPrice.text = origin
        ViewUtils.setVisible(originPrice, origin.isNotEmpty())
        val discount = data.getDiscountText()
        discountText.text = discount
        ViewUtils.setVisible(discountText, !discount.isNullOrEmpty())
        labelView?.let {
            it.text = data.getLabelText()
            ViewUtils.setVisible(it, !data.getLabelText().isNullOrEmpty())
        }
        val tip = data.cardInfo?.getTipStr()
        (discountText.parent as? View)?.contentDescription = tip
        if (enabled && !refresh && !tipShown && !tip.isNullOrEmpty() && helper.getExposureType() != ExposureTypeHelper.TYPE_RECOMMEND) {
            tipShown = true
            callback.showTipPopup()
        }
    }
}
