/*
 * Shows limited-time marketing on the book detail page: a text, an icon and a countdown to the
 * offer's local end time. isSupported accepts market info of type 1 or 2. Inflation binds the
 * layout, attaches a countdown listener and sets a click that opens the dto's href. bindData
 * starts the countdown from the remaining time, and updateStyle switches between the
 * theme-following look and a fixed palette. onExpose reports exposure and restarts a visible
 * countdown; trackMarket, followTheme, isNight and the theme helpers come from BaseMarketHolder.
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
import com.tormelin.netprotocol.data.DetailBookMarketInfoDto
import com.tormelin.setting.FontManager
import com.tormelin.widgets.CustomCountDowView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import display.DensityUtil
import drawable.DrawableUtil
import com.tormelin.zone.ndaction.ActionDispatcher
import java.lang.ref.WeakReference
import util.ClickUtil

/**
 * 限时特殊营销
 */
class LimitedTimeHolder(val viewStub: AsyncViewStub, val viewCallBack: BookDetailViewCallBack) :
    BaseMarketHolder(viewStub, viewCallBack) {

    var binding: BookDetailLimitedTimeLayoutBinding? = null

    override fun onInflated(view: View) {
        binding = BookDetailLimitedTimeLayoutBinding.bind(view).apply {
            // 倒计时
            WeakReference(viewCallBack).let {
                // The listener reaches the callback only through a WeakReference, so the countdown
                // view does not keep the callback reachable.
                countDownView.setOnCountdownListener(1000, WeakCountdownListener(it))
            }
            countDownView.setDayWordTxtPaddingLR(DensityUtil.dp2px(5f), ClickUtil.dp2px(ApplicationInit.appContext, 5f))

            root.setOnClickListener {
                onMarketClick(it)
            }
        }
    }

    /**
     * A nested (not inner) class, so it holds no reference to this holder. On end it hides the
     * countdown view and then notifies the callback if that is still reachable.
     */
    class WeakCountdownListener(private val callbackRef: WeakReference<BookDetailViewCallBack>) :
        CountdownView.OnCountdownListener<CustomCountDowView> {

        override fun onEnd(cd: CustomCountDowView?) {
            // 倒计时结束，隐藏倒计时
            if (null != cd)
                cd.visibility = View.GONE

            callbackRef.get()?.onCountdownFinished()
        }

        override fun onTick(cd: CustomCountDowView?, left: Long) {
        }
    }

    @SensorsDataInstrumented
    private fun onMarketClick(v: View) {
        // When canClick rejects the tap for this id with an 800 ms window, only the auto-track
        // report runs.
        if (!DensityUtil.canClick(v.id, 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // data may be null, in which case a null href is passed through.
        ActionDispatcher.open(v, data?.href, null)
        trackMarket(false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun bindData(v: View?, dto: DetailBookMarketInfoDto?) {
        val vb = binding ?: return
        val dto = dto ?: return

        // Remaining milliseconds: an end time 60 000 ms ahead gives l = 60000 and the countdown
        // starts from it, while an end time now or past hides the countdown.
        val l = dto.localEndTime - System.currentTimeMillis()
        if (l <= 0) {
            vb.countDownView.visibility = View.GONE
        } else {
            vb.countDownView.visibility = View.VISIBLE
            vb.countDownView.start(l)
        }

        vb.tvText.text = dto.text
    }

    override fun isSupported(dto: DetailBookMarketInfoDto?): Boolean {
        // A null dto or any other type is unsupported.
        return dto?.type == 1 || dto?.type == 2
    }

    override fun updateStyle() {
        val vb = binding ?: return
        // When following the theme, background and countdown colors come from the base helpers and
        // the highlight image is cleared; in day mode the icon is dimmed to 0.87 alpha.
        if (followTheme) {
            applyThemeBackground(vb.root)
            vb.tvText.setTextColor(FontManager.getInstance().getTextColor())
            vb.ivHighLight.setImageResource(0)
            vb.ivIcon.alpha = if (isNight) 1f else .87f
            applyThemeCountdown(vb.countDownView)
        } else {
            // Alpha is reset to 1 and the highlight is restored, because the themed branch may
            // have changed both on this same holder.
            vb.ivIcon.alpha = 1f
            vb.ivHighLight.setImageResource(R.drawable.book_detail_limit_time_high_light)
            vb.tvText.setTextColor(Color.parseColor("#503c28"))
            vb.countDownView.setTimeBgColor(Color.parseColor("#99ffffff"))
            val t_clr = Color.parseColor("#8d6a4a")
            vb.countDownView.setTimeTextColor(t_clr)
            vb.countDownView.setWordTextColor(t_clr)
            vb.countDownView.setSuffixTextColor(t_clr)
            val colors =
                intArrayOf(Color.parseColor("#f9d7ab"), Color.parseColor("#ffd7a4"))
            vb.root.background = DrawableUtil.getGradientDrawable(
                vb.root.context,
                colors,
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                0,
                DensityUtil.dp2px(10f).toFloat()
            )
        }
    }

    override fun onExpose() {
        // Exposure is reported even before inflation; only the countdown refresh below needs the
        // binding.
        trackMarket(true)

        val vb = binding ?: return
        // Only a visible countdown is refreshed and restarted, so an ended or hidden one stays
        // stopped.
        if (vb.countDownView.visibility == View.VISIBLE) {
            vb.countDownView.updateTime()
            vb.countDownView.startTick()
        }

    }
}
