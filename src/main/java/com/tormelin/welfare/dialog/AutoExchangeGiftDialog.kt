/*
 * Shows a popup about automatic gift exchange, filled from a WelfarePageHeaderVo. The dialog class
 * sets the width ratio and disables cancelling. The holder styles the rounded backgrounds once in
 * onBindView, then bindData starts a countdown and fills four texts. Both buttons only call the
 * close listener, and a null data object also closes the popup.
 */
package com.tormelin.welfare.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.common.view.DrawableUtil
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.databinding.WelfareGiftMoneyAutoExchangeDialogBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.netprotocol.data.WelfarePageHeaderVo

/**
 * Sets only sizing and cancel behaviour; all content and click handling live in
 * AutoExchangeGiftHolder.
 */
class AutoExchangeGiftDialog : BaseDialogFragmentWithViewHolder<WelfarePageHeaderVo, AutoExchangeGiftDialog.AutoExchangeGiftHolder>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widthRatio = 0.85f
        cancelable = false
    }

    class AutoExchangeGiftHolder(val activity: Activity) :
        BaseDialogViewHolder<WelfarePageHeaderVo?>(
            activity,
            R.layout.welfare_gift_money_auto_exchange_dialog
        ) {

        /**
         * Stays null until onBindView runs. Every later access uses safe calls, so views not yet
         * bound are skipped silently.
         */
        var binding: WelfareGiftMoneyAutoExchangeDialogBinding?=null

        override fun onBindView(view: View) {
            binding = WelfareGiftMoneyAutoExchangeDialogBinding.bind(view)
            // The card gets a white fill with an 18 dp corner radius, the content area 8 dp and
            // the button 22 dp.
            binding?.root?.background = DrawableUtil.createRoundDrawable(
                activity,
                Color.WHITE,
                0,
                0,
                Utils.dpToPx(18f)
            )

            binding?.contentBackground?.background = DrawableUtil.createRoundDrawable(
                activity,
                Color.parseColor("#fff3f8"),
                0,
                0,
                Utils.dpToPx(ApplicationInit.appContext, 8f)
            )
            binding?.btnExchange?.background = DrawableUtil.createRoundDrawable(
                activity,
                Color.parseColor("#fb5a9c"),
                0,
                0,
                Utils.dpToPx(ApplicationInit.appContext, 22f)
            )

            // No exchange request is made here. Like the close button, the exchange button only
            // notifies closeListener.
            binding?.btnExchange?.setOnClickListener {
                closeListener?.onClose()
            }

            binding?.btnClose?.setOnClickListener {
                closeListener?.onClose()
            }
        }

        override fun bindData(view: View?, data: WelfarePageHeaderVo?) {
            // With no data the popup closes at once instead of showing empty texts. Otherwise the
            // countdown receives the end time minus the device clock, which is negative once the
            // end time has passed.
            if (null == data) {
                closeListener?.onClose()
                return
            }

            // 倒计时剩余毫秒数
            binding?.countDownView?.start((data.countDownEndTime - System.currentTimeMillis()))

            // Only the last-exchange line goes through highlightText with the pink colour. The
            // other three texts are set as plain strings.
            val lastExchangeText = ViewStyleUtils.highlightText(
                activity, data.lastExchangeText,
                Color.parseColor("#fd39a3"), false, false, 0
            )
            binding?.tvLastExchange?.text = lastExchangeText
            binding?.tvNextExchange?.text = data.nextExchangeText
            binding?.btnExchange?.text = data.popupButtonText
            binding?.tvContent?.text = data.exchangePopupContent
        }

    }

}
