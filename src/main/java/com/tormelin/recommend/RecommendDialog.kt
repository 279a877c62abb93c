/*
 * Shows a bottom-sheet book recommendation popup over the bookshelf or book store screen, built
 * from a Response151 payload. The companion's show() checks the activity and data, then passes a
 * RecommendDialogCreator to DialogFragmentHelper. The fragment takes its content view from a
 * DialogViewHolder, which must be assigned through dialogViewHolder before onCreate runs. The
 * holder binds the layout and hands the data to a single-book or multi-book holder. Those holders
 * report the picked book through ContentCallBack. Switching fetches a Response152 through
 * HttpHelper, with a weakly held callback, and reading opens the picked book and closes the sheet.
 * Exposure, click and leave events go to TrackHelper and SensorsReporter, and the static isShowing
 * flag is true between onStart and onDestroy.
 */
package com.tormelin.recommend

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import crash.CrashReporter
import com.tormelin.zone.ndaction.ActionDispatcher
import com.tormelin.resources.ResourceUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.bookshelf.BookShelfActivity
import com.tormelin.common.data.ObjectPoolCenter
import com.tormelin.databinding.RecommendDialogFragmentLayoutBinding
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.zone.BookStoreActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.tormelin.analytics.SensorsPayload
import com.tormelin.analytics.SensorsReporter
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.common.view.DrawableUtil
import com.tormelin.frame.FrameConst
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.mainutil.tutil.Utils as ClickUtils
import com.tormelin.widgets.GradientDrawableFactory

class RecommendDialog : BottomSheetDialogFragment(), BaseDialogViewHolder.OnCloseListener {
    /**
     * The holder owns the views, the data and the tracking; the fragment only forwards lifecycle
     * events to it and clears this reference in onDestroy.
     */
    private var viewHolder: DialogViewHolder? = null

    /**
     * Makes onResume report exposure once per fragment instance instead of on every return to the
     * foreground.
     */
    private var isExposed = false

    /**
     * Public setter used to inject the holder; if it is still null when onCreate runs, the
     * fragment dismisses itself.
     */
    var dialogViewHolder: DialogViewHolder?
        get() = viewHolder
        set(value) {
            viewHolder = value
        }

    /**
     * Dismissal is also called from onCreate and from the error path of onCreateDialog, so any
     * throwable from the superclass is swallowed there.
     */
    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Reached through the holder's closeListener, which onCreate points at this fragment, for
     * example after readBook opens a book.
     */
    override fun onClose() {
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The holder lives only in a field and is not written to saved state, so a restored
        // instance has no content; both a restore and a missing holder close the sheet at once.
        if (savedInstanceState != null || viewHolder == null) {
            dismissAllowingStateLoss()
        }
        viewHolder?.closeListener = this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity(), R.style.bottom_sheet_dialog)
        try {
            val bottomSheetBehavior = dialog.behavior
            // Dragging the sheet to fully expanded counts as choosing the shown book: readBook
            // tracks the click, opens the book and closes the sheet.
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        viewHolder?.readBook()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            }
            )
            viewHolder?.let {
                dialog.setContentView(it.getRootView())
            }
            viewHolder?.apply {
                val bottomSheetBehavior = dialog.behavior
                // Peek height is one pixel under the content height computed in onBindView; for a
                // 2000 px display the content is 1680 px and the peek is 1679 px.
                bottomSheetBehavior.peekHeight = contentHeight - 1
            }
        } catch (e: Throwable) {
            // Any failure while wiring the sheet is reported and the fragment dismisses itself,
            // but a dialog is still returned because onCreateDialog must return one.
            CrashReporter.report(e)
            try {
                dismissAllowingStateLoss()
            } catch (ignored: Throwable) {
            }
        }
        return dialog
    }


    /**
     * Called by the book holders when a book becomes the current pick; the receiver stores it and
     * loads its chapter preview.
     */
    fun interface ContentCallBack {
        fun updateContent(book: ProtocolData.BookDto)
    }

    /**
     * bookId and chapterId describe the screen the popup was opened from; each one is added to the
     * switch request only when it is non-empty, and element supplies the tracking code.
     */
    class DialogViewHolder(
        val activity: FragmentActivity, val bookId: String,
        val chapterId: String, val element: TrackElement
    ) :
        BaseDialogViewHolder<ProtocolData.Response151>(activity, R.layout.recommend_dialog_fragment_layout) {

        var binding: RecommendDialogFragmentLayoutBinding? = null
        private var singleBookHolder: SingleBookHolder? = null
        private var multBookHolder: MultBookHolder? = null
        /**
         * The book currently on screen; readBook does nothing while it is null, and both
         * changeBook's click tracking and reportSensorsData skip when it is null.
         */
        private var selectedBook: ProtocolData.BookDto? = null

        /**
         * Only one preview load runs at a time; each new pick cancels the previous job.
         */
        private var loadJob: Job? = null

        private val contentCallBack =
            ContentCallBack { book ->
                selectedBook = book

                // The earlier load is cancelled first so that it stops working for a book that is
                // no longer selected.
                if (null != loadJob && loadJob!!.isActive) {
                    loadJob?.cancel()
                }
                // Runs in the activity's lifecycle scope on the IO dispatcher, so it is cancelled
                // with the activity; the read button's tag keeps the picked book, and
                // ChapterContentUpdate fills in its content.
                loadJob = activity.lifecycleScope.launch(Dispatchers.IO) {
                    val binding = binding ?: return@launch
                    binding.btnRead.tag = book
                    ChapterContentUpdate(book, this@DialogViewHolder).updateContent()
                }
            }

        /**
         * Set by readBook once a book is opened; onDestroy checks it and skips the leave event.
         */
        @JvmField
        var isClicked = false

        /**
         * Content area height in pixels, set in onBindView and read by onCreateDialog to derive
         * the peek height.
         */
        var contentHeight: Int = 0

        override fun onBindView(rootView: View) {
            val binding = RecommendDialogFragmentLayoutBinding.bind(rootView)
            this.binding = binding
            // 84% of the full display height from system resources; 2400 px gives 2016 px, which
            // is used as both the fixed height and the minimum height of the content.
            val maxHeight = (Resources.getSystem().displayMetrics.heightPixels * 0.84f).toInt()
            binding.contentLayout.layoutParams?.apply {
                height = maxHeight
            }

            binding.contentLayout.minHeight = (Resources.getSystem().displayMetrics.heightPixels * 0.84f).toInt()

            contentHeight = maxHeight

            // 基础圆角配置
            val radius = Utils.dpToPx(ApplicationInit.appContext, 21f).toFloat()
            // 头部
            val headerDrawable = DrawableUtil.createGradientDrawable(
                binding.headerBg.context,
                intArrayOf(
                    Color.parseColor("#E3D5FF"),
                    Color.parseColor("#F6E5FF"),
                    Color.parseColor("#FAC5FF")
                ),
                GradientDrawable.Orientation.LEFT_RIGHT
            )
            // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so only the two top corners get the 21 dp radius.
            headerDrawable.cornerRadii =
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)

            val whiteDrawable = DrawableUtil.createGradientDrawable(
                binding.headerBg.context,
                intArrayOf(
                    Color.parseColor("#4cFFFFFF"),
                    Color.parseColor("#ffffff")
                ),
                GradientDrawable.Orientation.TOP_BOTTOM
            )
            whiteDrawable.cornerRadii =
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)

            // 图层
            val layers = arrayOf(headerDrawable, whiteDrawable)
            // The second layer is drawn over the first; both have the same rounded top corners, so
            // their outlines line up.
            binding.headerBg.background = LayerDrawable(layers)

            // 底部渐变
            binding.bottomMask.background = DrawableUtil.createGradientDrawable(
                binding.bottomMask.context,
                intArrayOf(
                    Color.parseColor("#00ffffff"),
                    Color.parseColor("#80ffffff"),
                    Color.parseColor("#A0FFFFFF"),
                    Color.parseColor("#F0FFFFFF"),
                    Color.parseColor("#FFFFFFFF")
                ),
                GradientDrawable.Orientation.TOP_BOTTOM
            )

            // 刷新按钮
            binding.tvChange.let { tvChange ->
                val icon = ResourceUtils.getDrawable(R.drawable.recommend_refresh_icon)
                // setCompoundDrawables draws nothing unless the drawable has bounds, unlike the
                // WithIntrinsicBounds variant, so the icon is first given a 10 dp square.
                icon.setBounds(
                    0, 0, Utils.dpToPx(ApplicationInit.appContext, 10f),
                    Utils.dpToPx(ApplicationInit.appContext, 10f)
                )
                tvChange.setCompoundDrawables(
                    null,
                    null,
                    icon,
                    null
                )

                val drawable = GradientDrawableFactory.createDrawable(
                    tvChange.context,
                    0,
                    Color.parseColor("#80fb5a9c"),
                    Utils.dpToPx(ApplicationInit.appContext, 1f),
                    Utils.dpToPx(ApplicationInit.appContext, 10f)
                )

                tvChange.background = drawable
            }

            binding.tvChange.setOnClickListener(this::onSwitchClicked)

            // 初始化 Holder
            singleBookHolder = SingleBookHolder(
                binding.singleBook,
                contentCallBack,
                bookId,
                element
            )

            // Both holders get the same callback and context; which one shows content is decided
            // later by bindData from the style.
            multBookHolder = MultBookHolder(
                binding.mulitBook,
                contentCallBack,
                bookId,
                element
            )

            // 行为绑定
            binding.btnRead.setOnClickListener(this::onReadClicked)
        }

        @SensorsDataInstrumented
        fun onSwitchClicked(view: View) {
            // The book set is requested first; the click is then passed to auto-tracking.
            changeBook()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onReadClicked(view: View) {
            // Every tap is passed to auto-tracking, but readBook runs only when ClickUtils allows
            // a click for this view id within its 1000 ms window.
            if (!ClickUtils.isClickAllowed(view.id, 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }

            readBook()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        fun onCloseClicked(view: View) {
            // Closes through the same listener that readBook uses, which is the fragment's
            // onClose.
            closeListener?.onClose()
        }

        private fun changeBook() {
            // Without current data or its bookInfo, a switch does nothing at all, not even
            // tracking.
            val recommData = currentData ?: return

            val holderReference = WeakReference(this)
            val info = recommData.bookInfo ?: return
            // 报换书埋点
            val book = selectedBook
            if (book != null) {
                try {
                    // A new JSON object is parsed from the server's sensorsData on every call, so
                    // adding book_id and click_content leaves the stored string unchanged; the
                    // object goes back to the pool, and any parse or tracking error just drops the
                    // event.
                    val data = JSON.parseObject(recommData.sensorsData)
                    data.put("book_id", book.bookId.toString())
                    data.put("click_content", "switch")
                    TrackHelper.trackClick(activity, "", data.toString(), element.code)
                    ObjectPoolCenter.getInstance(JSONObject::class.java).release(data)
                } catch (_: Exception) {
                }
            }
            // With no changeInfo the click is tracked, but no new books are requested.
            val changeInfo = info.changeInfo ?: return
            val netWriter = NetWriter()
            netWriter.append("schemeId", changeInfo.schemeId)
            netWriter.append("channelId", changeInfo.channelId)
            netWriter.append("listId", changeInfo.listId)
            netWriter.append("currentIndx", changeInfo.currentIndx)
            if (bookId.isNotEmpty()) {
                netWriter.append("bookId", bookId)
            }
            if (chapterId.isNotEmpty()) {
                netWriter.append("chapterId", chapterId)
            }
            // The same code 152 is used for the URL and the builder's requestCode, and the reply
            // is parsed as Response152.
            val url = netWriter.url(152)

            val builder = HttpHelper.instance.newBuilder<ProtocolData.Response152>()
            builder.responseClass = ProtocolData.Response152::class.java
            builder.requestCode = 152
            builder.url = url
            // The callback holds the holder only weakly, so a pending request does not keep a
            // closed popup and its activity in memory.
            builder.callback = DialogViewHolderCallback(holderReference)
            builder.request()
        }

        fun applyResponseData(response: ProtocolData.Response152) {
            // Replies that arrive after the view is destroyed are ignored.
            if (Utils.isDestroyed(getRootView())) {
                return
            }
            val recommData = currentData ?: return
            val book = response.bookInfo

            // A reply with a null or empty book list is dropped, so the current books stay on
            // screen.
            if (null != book && null != book.books && book.books.isNotEmpty()) {
                recommData.bookInfo = response.bookInfo
            } else {
                return
            }
            recommData.bookInfo = response.bookInfo

            refresh()
            // The single-book holder is reset in a task posted on the root view, after refresh has
            // rebound the new data.
            FrameConst.post(getRootView()) {
                resetSingleBook()
            }
        }

        /**
         * Style is compared case-insensitively and both holders always get the data with their
         * flag set; for example, style "h12" gives singleBook = false and multBook = true, and
         * hides the switch button.
         */
        override fun bindData(params: View?, recommData: ProtocolData.Response151) {
            val binding = binding ?: return
            binding.tvTitle.text = recommData.popTitle

            "H11".equals(recommData.style, true).let { s ->
                binding.tvChange.visibility = if (s) View.VISIBLE else View.GONE
                singleBookHolder?.apply {
                    singleBook = s
                    bindData(recommData)
                }
            }

            "H12".equals(recommData.style, true).let { m ->
                multBookHolder?.apply {
                    multBook = m
                    bindData(recommData)
                }
            }
        }

        override fun onHide() {
            // Leaving the popup reports exposure of the shown book and resets the single-book
            // holder, through a task posted on the root view.
            FrameConst.post(getRootView()) {
                onPageLeave()
            }
        }

        private fun resetSingleBook() {
            singleBookHolder?.reset()
        }

        private fun onPageLeave() {
            reportSensorsData()
            resetSingleBook()
        }

        /**
         * Returns silently when there is no data, no selected book, or sensorsData that cannot be
         * parsed. The parsed server object gets the selected book's id, and the payload carries
         * that book's own sensorsData. The same map is sent to SensorsReporter and as an exposure,
         * then returned to the pool.
         */
        fun reportSensorsData() {
            val recommData = currentData ?: return
            val book = selectedBook ?: return
            val map = try {
                JSON.parseObject(recommData.sensorsData)
            } catch (ignored: Exception) {
                null
            } ?: return
            // book_id comes from the selected book, and the payload carries the same book's
            // sensorsData.
            map["book_id"] = book.bookId.toString()
            val sensorData =
                SensorsPayload.Builder()
                    .payload
            sensorData.sensorsData = book.sensorsData
            SensorsReporter.report(map, sensorData)
            TrackHelper.trackExposure(activity, map.toJSONString(), element.code)
            ObjectPoolCenter.getInstance(JSONObject::class.java).release(map)
        }

        /**
         * Reached from the read button and from expanding the sheet; with no selected book it does
         * nothing. Tracking errors are swallowed so the book still opens, and then the popup marks
         * isClicked and closes.
         */
        fun readBook() {
            val recommData = currentData ?: return
            // The id of the book the popup was opened from, not the selected one; the payload gets
            // this id, while trackBook gets the selected book's id.
            val bookId = this.bookId
            val book = selectedBook
            if (book != null) {
                try {
                    val data = JSON.parseObject(recommData.sensorsData)
                    data.put("book_id", book.bookId.toString())
                    data.put("click_content", "readbook")
                    TrackHelper.trackClick(activity, "", data.toString(), element.code)
                    ObjectPoolCenter.getInstance(JSONObject::class.java).release(data)
                    val sensorData =
                        SensorsPayload.Builder()
                            .payload
                    sensorData.bookId = bookId
                    sensorData.sensorsData = book.sensorsData
                    TrackHelper.trackBook(
                        activity,
                        book.bookId.toString(),
                        recommData.sensorsData,
                        element.code,
                        false,
                        sensorData
                    )
                } catch (ignored: Throwable) {
                }
                ActionDispatcher.open(activity, book.startReadingHref, null)
                isClicked = true
                closeListener?.onClose()
            }
        }

        /**
         * Called only from the fragment's first onResume; it reports the same exposure as
         * reportSensorsData.
         */
        fun reportExposure() {
            reportSensorsData()
        }

        public override fun onDestroy() {
            // A holder that was never bound tracks nothing on destroy.
            val binding = binding ?: return
            // The leave event is sent only if no book was opened and the popup runs as
            // RECOMMEND_DIALOG; sensorsData is null if no data ever arrived.
            if (!isClicked) {
                val recommData = currentData
                if (element == TrackElement.RECOMMEND_DIALOG) {
                    val sensorData =
                        SensorsPayload.Builder()
                            .payload
                    sensorData.sensorsData = recommData?.sensorsData
                    TrackHelper.trackLeave(binding.contentLayout, element.code, sensorData)
                }
            }
        }

        class DialogViewHolderCallback(private val reference: WeakReference<DialogViewHolder>) :
            HttpCallback<ProtocolData.Response152>(0) {

            override fun onPulled(response: ProtocolData.Response152) {
                // The reply is dropped once the holder has been garbage-collected.
                val holder = reference.get() ?: return
                holder.applyResponseData(response)
            }

            /**
             * Errors are ignored, so a failed switch keeps the current books.
             */
            override fun onError(code: Int, e: Throwable?) {
            }
        }
    }

    override fun onStart() {
        // The flag is set before super.onStart, so it is already true while the dialog is being
        // shown.
        isShowing = true
        super.onStart()
    }

    override fun onDestroy() {
        // Clears the flag, lets the holder send its leave event, then drops the reference so the
        // holder and its activity are not retained.
        isShowing = false
        viewHolder?.apply {
            onDestroy()
        }
        viewHolder = null
        super.onDestroy()
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        // Exposure is reported on the first resume only.
        if (!isExposed) {
            viewHolder?.reportExposure()
            isExposed = true
        }
        // Here and in the overrides below, lifecycle and visibility changes are forwarded to
        // FragmentTrackHelper for automatic page tracking.
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(
            this,
            view, savedInstanceState
        )
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(
            this,
            isVisibleToUser
        )
    }

    companion object {
        /**
         * Tag under which DialogFragmentHelper shows the popup.
         */
        const val TAG: String = "recommend_book"

        /**
         * 弹窗显示状态
         */
        @JvmField
        var isShowing: Boolean = false

        fun show(
            act: AppCompatActivity, recommData: ProtocolData.Response151?, bookId: String, chapterId: String,
            element: TrackElement
        ) {
            // show returns without a word on a destroyed activity, null data, an empty style, or
            // any activity other than BookShelfActivity or BookStoreActivity.
            if (Utils.isDestroyed(act)) {
                return
            }
            if (null == recommData) {
                return
            }
            if (TextUtils.isEmpty(recommData.style)) {
                return
            }
            if (act !is BookShelfActivity && act !is BookStoreActivity) {
                return
            }
            DialogFragmentHelper.show(
                act,
                RecommendDialogCreator(act, bookId, chapterId, element, recommData),
                TAG,
            )
        }
    }
}
