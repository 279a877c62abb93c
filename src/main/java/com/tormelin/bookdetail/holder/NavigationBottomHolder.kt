/*
 * Drives the book detail page's bottom bar: add-to-shelf, batch download and read buttons, plus a
 * discount tip with its own countdown. onCreateView binds the layout, builds the tip holder,
 * styles the read button and attaches click listeners. onBindView passes the batch-buy prompt to
 * the tip and refreshes the shelf state. The holder listens to the tip's countdown itself, so an
 * ending tip countdown reaches the page through onCountdownEnd. Click handlers live in the
 * companion and receive the holder explicitly, and each one throttles, opens an action URL through
 * ActionDispatcher and reports a click.
 */
package com.tormelin.bookdetail.holder

import android.graphics.Color
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.tormelin.R
import com.tormelin.analytics.SaConst
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.bookdetail.data.BookDetailData
import com.tormelin.common.data.ObjectPoolCenter
import com.tormelin.common.view.CountdownView
import com.tormelin.databinding.LayoutBookDetailBottomNavBinding
import com.tormelin.frame.Utils
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.AsyncViewStubHolder
import com.tormelin.zone.ndaction.ActionDispatcher
import com.tormelin.resources.ResourceUtils as ResourceExtractor
import com.tormelin.tracking.TrackPositionHelper2
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.widgets.GradientDrawableFactory
import com.tormelin.zone.ndaction.PushToShelfNdAction

/**
 * 底部导航栏 “加入书架、下载、阅读”
 */
class NavigationBottomHolder(
    val view: AsyncViewStub,
    viewCallBack: BookDetailViewCallBack,
) :
    AsyncViewStubHolder<BookDetailData>(view), CountdownView.CountDownListener<CustomCountDowView> {

    init {
        attachWatch = true
    }

    /**
     * Created in onCreateView, so until then onBindView and onExposed skip the tip through the
     * null check.
     */
    var tipsHolder: TipsDiscountViewHolder? = null
    val viewCallBack: BookDetailViewCallBack = viewCallBack

    var binding: LayoutBookDetailBottomNavBinding? = null
    override fun onBindView(parent: View?, data: BookDetailData?) {
        // Null data or a missing batchBuy passes nulls to showTips, and the shelf state is
        // refreshed on every bind.
        val batchBuy = data?.detailInfo?.navigation?.batchBuy
        tipsHolder?.showTips(batchBuy?.prompt, batchBuy?.activeData, true)
        refreshShelfState()
    }

    override fun onTick(target: CustomCountDowView?, time: Long) {}

    override fun onEnd(view: CustomCountDowView?) {
        // The page callback is skipped when Utils.isDestroyed reports the countdown view.
        if (Utils.isDestroyed(view))
            return
        viewCallBack.onCountdownEnd()
    }

    override fun onCreateView(view: View) {
        val bindings = LayoutBookDetailBottomNavBinding.bind(view).also {
            binding = it
        }

        tipsHolder = TipsDiscountViewHolder(
            bindings.layoutDownloadTip,
            bindings.tvDownloadTip,
            bindings.svDownloadTip,
            bindings.countDownViewDownloadTip,
        )

        // The same 19 dp radius fills all eight corner values, giving a fully rounded pink read
        // button.
        val radius = Utils.dpToPx(19f).toFloat()
        val bg = GradientDrawableFactory.createRoundDrawable(
            getContext(),
            Color.parseColor("#fb5a9c"),
            0, 0,
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        )
        bindings.readBtn.background = bg

        tipsHolder?.apply {
            // Routing the tip countdown here links its end to onEnd and so to the page callback.
            countDownListener = this@NavigationBottomHolder
            showDivider = false
            isDetailPage = true
        }

        // Each button's handler gets the root view, and its click throttle key is that root view's
        // id rather than the tapped button's.
        bindings.addShelfParent.setOnClickListener {
            onAddShelfClick(view, this, bindings, it)
        }

        bindings.downloadParent.setOnClickListener {
            onDownloadClick(view, this, it)
        }

        bindings.readBtn.setOnClickListener {
            onReadClick(view, this, it)
        }

    }

    override fun onExposed() {
        val bindings = binding ?: return

        // Exposure of each button is reported with true, and the click handlers report the same
        // paths with false.
        viewCallBack.trackView(
            bindings.downloadParent,
            SaConst.DetailBatchDownload.path,
            true
        )
        viewCallBack.trackView(
            bindings.addShelfParent,
            SaConst.DetailAddShelf.path,
            true
        )
        viewCallBack.trackView(
            bindings.readBtn,
            SaConst.DetailRead.path,
            true
        )

        tipsHolder?.reportExpose()
    }

    fun refreshShelfState() {
        // With no data the book counts as not in the shelf, so the add button shows.
        val inShelf = data?.isInShelf() ?: false
        updateShelfButton(inShelf)
    }

    fun updateShelfButton(inShelf: Boolean) {
        val bindings = binding ?: return
        // In the shelf, the add button is hidden and the read button takes
        // btn_yes_download_continue. Otherwise the add button shows and the read button takes
        // btn_yes_download_end.
        bindings.addShelfParent.visibility = if (inShelf) View.GONE else View.VISIBLE
        bindings.readBtn.text = ResourceExtractor.getString(
            if (inShelf) R.string.btn_yes_download_continue else R.string.btn_yes_download_end
        )
    }

    companion object {
        private fun onAddShelfClick(
            rootView: View,
            holder: NavigationBottomHolder,
            binding: LayoutBookDetailBottomNavBinding,
            clickView: View
        ) {
            if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(rootView.id, 800))
                return
            // Without a book id the click is dropped after the throttle check, before any action
            // opens.
            val bookId = holder.data?.bookDefault?.bookId ?: return
            val url = PushToShelfNdAction.buildUrl(bookId.toString()).toString()
            ActionDispatcher.open(clickView, url, null)
            // The local flag is set, the button hidden and the read label changed right away,
            // without waiting for the shelf action to finish.
            holder.data?.detailInfo?.navigation?.hasCollect = true
            holder.viewCallBack.trackView(clickView, SaConst.DetailAddShelf.path, false)
            holder.updateShelfButton(true)
        }

        private fun onDownloadClick(
            rootView: View, holder: NavigationBottomHolder, clickView: View
        ) {
            if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(rootView.id, 800))
                return
            val data = holder.data ?: return
            // A null actionUrl is still handed to ActionDispatcher.open.
            val url = data.detailInfo?.navigation?.batchBuy?.actionUrl
            ActionDispatcher.open(clickView, url, null)
            holder.viewCallBack.trackView(clickView, SaConst.DetailBatchDownload.path, false)
        }

        private fun onReadClick(rootView: View, holder: NavigationBottomHolder, clickView: View) {
            if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(rootView.id, 800))
                return
            val data = holder.data ?: return
            val url = data.detailInfo?.navigation?.readLink
            ActionDispatcher.open(clickView, url, null)
            holder.viewCallBack.trackView(
                clickView, SaConst.DetailRead.path, false)

            // Besides the trackView call, a separate click record is built from a pooled JSON
            // object, given the click context and reported.
            val trackJson = TrackPositionHelper2.createTrackJson(SaConst.DetailRead.path)
            TrackPositionHelper2.appendContext(trackJson, clickView.context)
            TrackPositionHelper2.reportClick(trackJson)
            // Release comes last because the pooled object is handed back for reuse, so it must
            // not be used after this line.
            ObjectPoolCenter.getInstance(JSONObject::class.java).release(trackJson)
        }
    }

}
