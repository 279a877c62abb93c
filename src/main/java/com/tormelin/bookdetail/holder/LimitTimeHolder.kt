/*
 * Shows a limited-time offer row on the book detail page: a text line, a countdown to the offer's
 * end time, and a tap target that opens the offer's link. onCreateView binds the layout once and
 * wires the countdown and click listeners. onBindView fills the text and starts the countdown from
 * the data's end time. onDayModeChanged restyles the row, and onExposed reports exposure and
 * restarts a running countdown. The later steps return early while the binding is still null.
 */
package com.tormelin.bookdetail.holder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.common.view.CountdownView
import com.tormelin.databinding.BookDetailLimitedTimeLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.zone.ndaction.ActionDispatcher
import com.tormelin.mainutil.tutil.Utils
import com.tormelin.netprotocol.data.DetailBookMarketInfoDto
import com.tormelin.setting.SettingContent
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.widgets.GradientDrawableFactory
import java.lang.ref.WeakReference

class LimitTimeHolder(viewStub: AsyncViewStub, viewCallBack: BookDetailViewCallBack) :
    BookMarketViewHolder(viewStub, viewCallBack) {

    /**
     * Null until onCreateView binds the inflated layout, so every other method checks it first.
     */
    private var viewBinding: BookDetailLimitedTimeLayoutBinding? = null

    // The stub is kept by the base holder (viewStub).
    val viewCallBack: BookDetailViewCallBack

    init {
        this.viewCallBack = viewCallBack
    }

    override fun onCreateView(view: View) {
        val bindings = BookDetailLimitedTimeLayoutBinding.bind(view)
        this.viewBinding = bindings

        // 弱引用，避免计时器持有回调导致泄漏
        val listener = WeakReference(viewCallBack)

        bindings.countDownView.setOnCountdownListener(
            1000,
            object :
                CountdownView.CountDownListener<CustomCountDowView> {
                override fun onTick(
                    target: CustomCountDowView?,
                    time: Long
                ) {
                }

                // When the countdown finishes, it hides itself and tells the page, if the callback
                // has not been collected, so the page can react to the offer ending.
                override fun onEnd(view: CustomCountDowView?) {
                    view?.visibility = View.GONE
                    listener.get()?.onCountdownEnd()
                }

            }
        )
        bindings.countDownView.setDayWordTxtPaddingLR(
            com.tormelin.frame.Utils.dpToPx(5f),
            com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 5f)
        )

        // The whole row, not just the text, opens the offer link.
        bindings.root.setOnClickListener {
            onHrefClick(it)
        }
    }

    override fun onBindView(parent: View?, data: DetailBookMarketInfoDto?) {
        // Nothing is bound until onCreateView has set the binding. Null data leaves the previous
        // content in place.
        val bindings = this.viewBinding ?: return

        data ?: return
        // Remaining time in milliseconds. An end time 90,000 ms after now gives 90000 and starts
        // the countdown. An end time already reached gives 0 or less and hides it.
        val deltaTime = data.localEndTime - System.currentTimeMillis()
        if (deltaTime <= 0) {
            bindings.countDownView.visibility = View.GONE
        } else {
            bindings.countDownView.visibility = View.VISIBLE
            bindings.countDownView.start(deltaTime)
        }
        bindings.tvTxt.text = data.text
    }

    override fun onDayModeChanged() {
        val binder = this.viewBinding ?: return
        var isSpecial = isChapterInfo

        val view = binder.root
        // Inside chapter info, the row takes the reader's translucent background and text colour,
        // drops the frame image and dims the icon to 0.87 at night. Elsewhere it uses fixed warm
        // colours and a left-to-right gradient with 10 dp corners.
        if (isSpecial) {
            setTranslucentBackground(view)
            val textColor = SettingContent.getInstance().getTextColor()
            binder.tvTxt.setTextColor(textColor)

            binder.imgFrame.setImageResource(0)

            binder.imgIcon.alpha = if (dayMode) 1f else 0.87f

            applyCountDownColors(binder.countDownView)
        } else {
            binder.imgIcon.alpha = 1f
            binder.imgFrame.setImageResource(R.drawable.book_detail_limit_time_high_light)
            binder.tvTxt.setTextColor(Color.parseColor("#503c28"))
            binder.countDownView.setTimeBgColor(Color.parseColor("#99ffffff"))
            Color.parseColor("#8d6a4a").let {
                binder.countDownView.setTimeTextColor(it)
                binder.countDownView.setWordTextColor(it)
                binder.countDownView.setSuffixTextColor(it)
            }

            val colors = intArrayOf(
                Color.parseColor("#f9d7ab"),
                Color.parseColor("#ffd7a4")
            )
            view.background = GradientDrawableFactory.createGradient(
                view.context,
                colors,
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                0,
                com.tormelin.frame.Utils.dpToPx(10f)
            )
        }
    }

    override fun hasContent(data: DetailBookMarketInfoDto?): Boolean {
        // Only market entries of type 1 or 2 belong to this holder, and null data gives false.
        return data?.type == 1 || data?.type == 2
    }

    override fun onExposed() {
        // Exposure is reported before the binding check, so it runs even when the view is not
        // created yet.
        trackExpose(true)
        val viewBinding = this.viewBinding ?: return
        // Only a countdown that onBindView made visible is stopped and restarted. A hidden one stays
        // hidden because its end time has passed.
        if (viewBinding.countDownView.visibility == View.VISIBLE) {
            viewBinding.countDownView.stop()
            viewBinding.countDownView.restart()
        }
    }

    private fun onHrefClick(view: View) {
        // A click that Utils.isClickAllowed rejects for this view id, with 800 passed, opens
        // nothing. An accepted click opens the href and reports with false, where onExposed
        // reports with true.
        if (!Utils.isClickAllowed(view.id, 800)) {
            return
        }
        ActionDispatcher.open(view, data?.href, null)
        trackExpose(false)
    }
}
