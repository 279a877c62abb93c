/*
 * Shows the batch-buy entry on the book detail page with a countdown tip, driven by a
 * CountdownTipHelper built over the included layout's views. setBookDetail stores the data, shows
 * the entry only when navigation.batchBuy is present, and starts the tip from its prompt and
 * activeData. Clicks then open that batchBuy's actionUrl. The helper's countdown end comes back
 * through onEnd, which forwards to viewCallBack.onCountdownFinished.
 */
package com.tormelin.bookdetail.holder

import android.view.View
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.bookdetail.data.BookDetailData
import com.tormelin.common.view.CountdownView
import com.tormelin.databinding.LayoutBookDetailDownloadBinding
import com.tormelin.utilfile.view.ViewUtils
import com.tormelin.widgets.CustomCountDowView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tormelin.zone.ndaction.ActionDispatcher
import tip.CountdownTipHelper
import track.TrackElement
import util.ClickUtil

/**
 * 详情页批量购买入口，带活动倒计时提示
 */
class DownloadTipHolder(
    val bind: LayoutBookDetailDownloadBinding,
    val viewCallBack: BookDetailViewCallBack,
) : CountdownView.OnCountdownListener<CustomCountDowView> {

    private var countdownHelper: CountdownTipHelper

    private var bookDetail: BookDetailData? = null

    init {
        countdownHelper = CountdownTipHelper(
            bind.layoutDownloadTip,
            bind.tvDownloadTip,
            bind.svDownloadTip,
            bind.countDownViewDownloadTip
        )
        // Registering this holder as the listener routes the countdown end to onEnd below.
        countdownHelper.countdownListener = this
        countdownHelper.darkMode = false
        countdownHelper.hideOnEnd = true
        bind.root.setOnClickListener { onDownloadClick(it) }
    }

    @SensorsDataInstrumented
    private fun onDownloadClick(v: View) {
        // When canClick rejects the tap for this id with an 800 ms window, only the auto-track
        // report runs.
        if (!ClickUtil.canClick(v.id, 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // bookDetail is null until setBookDetail runs, so earlier taps open nothing.
        bookDetail?.let {
            ActionDispatcher.open(v, it.detailInfo?.navigation?.batchBuy?.actionUrl, null)
            viewCallBack.trackElement(v, TrackElement.BatchBuy.ID, false)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onEnd(v: CustomCountDowView?) {
        if (ClickUtil.isViewDestroyed(v)) {
            return
        }

        viewCallBack.onCountdownFinished()
    }

    override fun onTick(v: CustomCountDowView?, remaining: Long) {

    }

    fun setBookDetail(detail: BookDetailData?) {
        bookDetail = detail
        val batchBuy = bookDetail?.detailInfo?.navigation?.batchBuy
        // A null detail or a missing batchBuy hides the whole entry and leaves the helper
        // untouched.
        val visible = batchBuy != null
        ViewUtils.setVisible(bind.root, visible)
        if (visible) {
            countdownHelper?.show(
                prompt = batchBuy?.prompt,
                activeData = batchBuy?.activeData,
                autoHidden = true
            )
        }
    }

    fun exposeDownloadTip() {
        viewCallBack.trackElement(bind.root, TrackElement.BatchBuy.ID, true)

        // The helper's own exposure is reported after the entry's exposure.
        countdownHelper?.expose()
    }

}
