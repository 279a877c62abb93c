/*
 * Holds the book detail page's bottom bar: an add-to-shelf button, a read button, and a nested
 * DownloadTipHolder for the batch-buy tip. Views exist only after onInflated creates the binding
 * and the nested holder, and until then bindData and onExpose pass only through null-safe calls.
 * bindData forwards the detail data to the tip and then sets the shelf button from
 * data.isInShelf(). Clicks open action URLs through ActionDispatcher and report through
 * viewCallBack.trackElement, while onExpose reports exposure of the bar's elements.
 */
package com.tormelin.bookdetail.holder

import android.graphics.Color
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.tormelin.R
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.bookdetail.data.BookDetailData
import com.tormelin.common.data.ObjectPoolCenter
import com.tormelin.common.view.CountdownView
import com.tormelin.databinding.LayoutBookDetailBottomNavBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.ViewHolder
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.zone.ndaction.PushToShelfNdAction
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import drawable.DrawableUtil
import com.tormelin.zone.ndaction.ActionDispatcher
import framework.ResUtils
import sensors.SensorsReporter
import track.TrackElement
import util.ClickUtil

/**
 * 详情页底部导航：加入书架、阅读按钮及批量购买提示
 */
class BottomNavHolder(val view: AsyncViewStub, val viewCallBack: BookDetailViewCallBack) :
    ViewHolder<BookDetailData>(view), CountdownView.OnCountdownListener<CustomCountDowView> {
    var binding: LayoutBookDetailBottomNavBinding? = null
    var downloadTip: DownloadTipHolder? = null

    init {
        // Sets the base ViewHolder's lazy flag; binding and downloadTip stay null until onInflated
        // has run.
        isLazy = true
    }

    override fun onInflated(view: View) {
        binding = LayoutBookDetailBottomNavBinding.bind(view).apply {
            // The download tip is built on the included downloadParent binding, so it exists only
            // once this bar is inflated.
            downloadTip = DownloadTipHolder(downloadParent, viewCallBack)
            val bgColor = Color.parseColor("#fb5a9c")
            val radius = ClickUtil.dp2pxFloat(19f)
            // Eight equal values give the read button the same 19dp rounding on every corner.
            val bgDrawable = DrawableUtil.getCornersDrawable(
                findContext(),
                bgColor,
                0,
                0,
                floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            )
            readBtn.background = bgDrawable
            addShelfParent.setOnClickListener {
                onAddShelfClick(view, this@apply, it)
            }
            readBtn.setOnClickListener {
                onReadClick(view, it)
            }
        }
    }

    @SensorsDataInstrumented
    private fun onAddShelfClick(host: View, binding: LayoutBookDetailBottomNavBinding, v: View) {
        // When ClickUtil.canClick rejects the tap for the host id with an 800 ms window, only the
        // auto-track report runs.
        if (!ClickUtil.canClick(host.id, 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // Nothing is dispatched unless both data and its bookId are present; the auto-track report
        // at the end runs either way.
        data?.let {
            it.bookDefault?.bookId?.let { bookId ->
                val url =
                    PushToShelfNdAction.createAction(bookId.toString()).toString()

                ActionDispatcher.open(v, url, null)
                // The in-memory flag is set and the button hidden right after dispatching, so the
                // bar shows the shelf state without a rebind.
                it.detailInfo?.navigation?.hasCollect = true
                viewCallBack.trackElement(v, TrackElement.AddShelf.ID, false)
                binding.addShelfParent.visibility = View.GONE
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onReadClick(host: View, v: View) {
        if (!ClickUtil.canClick(host.id, 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        data?.let {
            // readLink may be null and is passed to ActionDispatcher as is.
            ActionDispatcher.open(v, it.detailInfo?.navigation?.readLink, null)
            viewCallBack.trackElement(v, TrackElement.Read.ID, false)

            // The element data is released to the JSONObject pool right after reporting, so it
            // must not be used past this block.
            SensorsReporter.createElementData(TrackElement.Read.ID).let { data ->
                SensorsReporter.fillContext(data, v.context)
                SensorsReporter.report(data)
                ObjectPoolCenter.getInstance(JSONObject::class.java).release(data)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun bindData(v: View?, dto: BookDetailData?) {
        // Before inflation downloadTip is null, so this call does nothing then.
        downloadTip?.setBookDetail(dto)

        refreshShelfState()
    }

    override fun onEnd(v: CustomCountDowView?) {
        // Skips the callback when the countdown view is already destroyed.
        if (ClickUtil.isViewDestroyed(v)) {
            return
        }

        viewCallBack.onCountdownFinished()
    }

    override fun onTick(v: CustomCountDowView?, remaining: Long) {

    }

    override fun onExpose() {
        val vb = binding ?: return

        downloadTip?.exposeDownloadTip()
        viewCallBack.trackElement(vb.addShelfParent, TrackElement.AddShelf.ID, true)
        viewCallBack.trackElement(vb.readBtn, TrackElement.Read.ID, true)
    }

    fun refreshShelfState() {
        // Missing data counts as not in shelf, which shows the add button.
        updateShelfButton(data?.isInShelf() ?: false)
    }

    fun updateShelfButton(inShelf: Boolean) {
        val vb = binding ?: return
        // In shelf, the add button is gone and the read button shows btn_yes_download_continue;
        // otherwise the add button is visible and btn_yes_download_end is shown.
        vb.addShelfParent.visibility = if (inShelf) View.GONE else View.VISIBLE
        vb.readBtn.text = ResUtils.getString(if (inShelf) R.string.btn_yes_download_continue else R.string.btn_yes_download_end)
    }
}
