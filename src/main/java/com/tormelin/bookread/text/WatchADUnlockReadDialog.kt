/*
 * Shows a half-screen dialog that unlocks reading either by watching an ad or, when popType is 1,
 * by finishing a browse task. The companion show either reuses a dialog already registered under
 * TAG, updating or dismissing it, or builds a new one through DialogFragmentHelper with a freshly
 * filled view holder. The holder binds the layout in onBindView and layers a clipped gradient over
 * a grey base on the button. The clip level reflects the ad cooldown reported to its listener
 * between onResume and onHide. In ad style, a click only launches the ad action once that level
 * reaches maxLevel. In browse style, a click opens the browse task, whose response either replaces
 * the data or closes the dialog.
 */
package com.tormelin.bookread.text

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.advertise.AdLaunchState
import com.tormelin.bookread.text.advertise.AdCountdownHelper as AdCooldownManager
import com.tormelin.bookread.text.browse.HalfBrowseTaskFragment
import com.tormelin.bookread.text.browse.BrowseTaskParams
import com.tormelin.common.NightModeUtil
import com.tormelin.common.ToastUtil
import com.tormelin.databinding.PopWatchAdUnloadBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.HalfScreenExtraAdPopVo
import com.tormelin.welfare.dialog.AnimationHelper
import com.tormelin.widgets.WindowFocusObserver
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.lang.ref.WeakReference
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.common.view.DrawableUtil
import com.tormelin.common.view.CenteredImageSpan as CenterImageSpan
import com.tormelin.zone.ndaction.ActionDispatcher
import com.tormelin.resources.ResourceUtils
import com.tormelin.common.view.SpanTextUtils
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper

/**
 * The fragment carries no logic of its own: the companion show sets its width ratio and dismiss
 * flags and attaches the view holder that does the binding and click handling.
 */
class WatchADUnlockReadDialog :
    BaseDialogFragmentWithViewHolder<HalfScreenExtraAdPopVo, WatchADUnlockReadDialog.WatchADUnlockViewHolder>() {

    /**
     * popType 1 selects the browse-task style and any other value, including missing data, selects
     * the ad style with the cooldown progress button.
     */
    class WatchADUnlockViewHolder(
        val activity: FragmentActivity,
        val primaryText: String?,
        val secondaryText: String?
    ) :
        BaseDialogViewHolder<HalfScreenExtraAdPopVo?>(activity, R.layout.pop_watch_ad_unload),
        View.OnClickListener {
        /**
         * Drawable levels run from 0 to 10000, so at this level the ClipDrawable shows its whole
         * gradient and the ad button counts as ready.
         */
        private val maxLevel = 10000

        /**
         * Stays null until onBindView finishes, so bindData, setBodyText and the pulse helpers do
         * nothing before then.
         */
        private var binding: PopWatchAdUnloadBinding? = null
        /**
         * Its level is the state shared by the cooldown listener, the focus observer and onClick,
         * which reads it to decide whether the ad is still cooling down.
         */
        private var progressDrawable: ClipDrawable? = null

        private val animator: AnimationHelper = AnimationHelper()

        /**
         * Browse style ignores these updates because bindData pins its button at full level.
         */
        private val adListener = object : AdCooldownManager.Listener {
            override fun onAdProgress(remaining: Long, total: Long) {
                if (isAltStyle())
                    return

                // A remaining time of zero means the cooldown is over, so the button is filled
                // completely and starts pulsing.
                if (remaining == 0L) {
                    progressDrawable?.level = maxLevel
                    showCountdownView()
                } else {
                    hideCountdownView()

                    // While hidden the level is left as it was, and the next update after showing
                    // sets it again.
                    if (!isShown)
                        return

                    // Elapsed time is scaled to the clip level range. With total 10000 and
                    // remaining 2500, the level is 7500, which reveals the left three quarters of
                    // the gradient.
                    val level = (total - remaining) * maxLevel / total.coerceAtLeast(1L)

                    progressDrawable?.level = level.toInt()
                }
            }

        }

        /**
         * Returns without change when data or binding is missing, so data set before onBindView
         * only appears on a later bind.
         */
        override fun bindData(view: View?, vo: HalfScreenExtraAdPopVo?) {
            val vo = vo ?: return
            val binding = binding ?: return

            binding.title.text = vo.title
            binding.subTitle.text = vo.subTitle
            binding.content.text = vo.content


            val btnText = vo.btnText

            // mutate gives this icon its own state, so the night alpha of 224 (255 × 0.88) does
            // not leak to other users of the same resource; the browse icon is 15×15 dp and the ad
            // icon 18×13 dp.
            val buttonDrawable = if (isAltStyle()) {
                ResourceUtils.getDrawable(R.drawable.browse_third_page_icon).mutate().apply {
                    if (!isDayMode)
                        this.alpha = (255 * 0.88f).toInt()
                    bounds = Rect(
                        0,
                        0,
                        Utils.dpToPx(15f),
                        Utils.dpToPx(ApplicationInit.appContext, 15f),
                    )
                }
            } else {
                ResourceUtils.getDrawable(R.drawable.welfare_watch_ad_btn_icon).mutate().apply {
                    if (!isDayMode)
                        this.alpha = (255 * 0.88f).toInt()
                    bounds = Rect(
                        0,
                        0,
                        Utils.dpToPx(18f),
                        Utils.dpToPx(ApplicationInit.appContext, 13f),
                    )
                }
            }

            setBodyText(btnText, buttonDrawable, vo.tip)

            // Browse style has no cooldown, so its button is shown full right away.
            if (isAltStyle())
                progressDrawable?.level = maxLevel
        }

        /**
         * Browse style reports exposure as an event, while ad style attaches the exposure to the
         * root view as an element.
         */
        override fun onShow() {
            if (currentData?.popType == 1) {
                trackExposure(true)
            } else {
                TrackHelper.trackElement(
                    binding?.root,
                    TrackElement.WATCH_AD_UNLOCK.id,
                    currentData?.sensorsData,
                    true,
                    null,
                )
            }
        }

        /**
         * The same element id is sent with exposed true when shown and false when the browse
         * button is clicked.
         */
        private fun trackExposure(exposed: Boolean) {
            TrackHelper.trackEvent(
                context,
                TrackElement.WATCH_AD_UNLOCK.id,
                currentData?.sensorsData,
                null,
                null,
                exposed
            )
        }

        /**
         * Paired with onHide so the cooldown manager only calls back while the dialog is visible.
         */
        override fun onResume() {
            AdCooldownManager.register(adListener)
        }

        override fun onHide() {
            AdCooldownManager.unregister(adListener)
        }

        /**
         * Builds the panel and button backgrounds by day or night mode, wires clicks and focus,
         * and stores the binding last.
         */
        override fun onBindView(view: View) {
            val binding = PopWatchAdUnloadBinding.bind(view)

            // 动态设置背景圆角
            val backgroundColor = if (isDayMode) Color.WHITE else Color.parseColor("#252525")

            var backgroundDrawable: Drawable? = DrawableUtil.createRoundDrawable(
                context,
                backgroundColor,
                0,
                0,
                Utils.dpToPx(20f)
            )

            binding.panel.background = backgroundDrawable

            // The gradient has two stops by day and three by night.
            val colors = if (isDayMode)
                intArrayOf(Color.parseColor("#f966a9"), Color.parseColor("#f94798"))
            else
                intArrayOf(
                    Color.parseColor("#c75186"),
                    Color.parseColor("#c75186"),
                    Color.parseColor("#c7397a")
                )

            backgroundDrawable = drawable.DrawableUtil.createGradient(
                context,
                colors,
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                0,
                Utils.dpToPx(ApplicationInit.appContext, 33f)
            )

            // Clipped from the left edge, so a level of 5000 reveals the left half of the
            // gradient. It starts full until the first cooldown update lowers it.
            progressDrawable = ClipDrawable(
                backgroundDrawable,
                Gravity.LEFT,
                ClipDrawable.HORIZONTAL
            ).apply {
                level = maxLevel
            }

            val progressColor = Color.parseColor(if (isDayMode) "#d8d8d8" else "#787878")

            // The grey base sits under the clip, so the part of the gradient not yet revealed
            // shows as grey.
            backgroundDrawable = DrawableUtil.createRoundDrawable(
                context,
                progressColor,
                0,
                0,
                Utils.dpToPx(ApplicationInit.appContext, 33f)
            )

            // Layer order matters: the base is drawn first and the progress clip on top of it.
            binding.btnView.background = LayerDrawable(arrayOf<Drawable>(backgroundDrawable, progressDrawable!!))
            binding.btnView.setOnClickListener(this)
            binding.close.setOnClickListener(this)


            // 设置关闭按键的透明度
            binding.close.alpha = if (isDayMode) 1f else 0.7f

            NightModeUtil.applyTheme(view, isDayMode)

            // Regaining window focus restarts the pulse only if the button is already full; losing
            // focus always stops it.
            WindowFocusObserver(binding.root, object : WindowFocusObserver.OnFocusChangeListener {
                override fun onFocusChanged(focused: Boolean) {
                    if (focused) {
                        if (progressDrawable?.level == maxLevel) {
                            this@WatchADUnlockViewHolder.showCountdownView()
                        }
                    } else {
                        this@WatchADUnlockViewHolder.hideCountdownView()
                    }
                }
            })

            this.binding = binding
        }

        private fun showCountdownView() {
            val target = binding?.btnView ?: return
            animator.startPulse(target)
        }

        private fun hideCountdownView() {
            binding?.btnView?.let {
                animator.clearAnimation(it)
            }
        }

        /**
         * The image span covers characters 0 to 10, the ten-character placeholder, and the two
         * trailing spaces separate the icon from the label. Without a tip, the label follows on
         * one line. With a tip, the label is white at 15/16 size, then a line break, then the tip
         * at 0.75 size in translucent white.
         */
        fun setBodyText(text: String, drawable: Drawable, subText: String?) {
            var iconBuilder = SpannableString("<left_img>  ")
            val button = CenterImageSpan(drawable)
            button.horizontalPadding = Utils.dpToPx(1f)
            iconBuilder.setSpan(button, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val builder = SpannableStringBuilder()
            builder.append(iconBuilder)

            if (subText.isNullOrEmpty()) {
                builder.append(text)
            } else {
                val topStyle_: SpanTextUtils.SpanStyle = SpanTextUtils.SpanStyle(0).apply {
                    relative = 15 / 16f
                }

                builder.append(SpanTextUtils.buildStyledText(text, null, topStyle_, 0xffffffff.toInt()))

                builder.append("\n")

                val bottomStyle = SpanTextUtils.SpanStyle(0).apply {
                    color = Color.parseColor(if (isDayMode) "#ccffffff" else "#80ffffff")
                    relative = 0.75f
                }

                builder.append(SpanTextUtils.buildStyledText(subText, null, bottomStyle, 0xffffffff.toInt()))
            }

            binding?.btnView?.text = builder
        }

        fun isAltStyle(): Boolean {
            return currentData?.popType == 1
        }

        /**
         * Every exit, including the early returns, calls trackViewOnClick before leaving.
         */
        @SensorsDataInstrumented
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.btn_view -> {
                    val vo = this.currentData ?: run {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }

                    val altStyle = isAltStyle()

                    if (!altStyle) {
                        // In ad style, a level below 10000 means the cooldown is still running, so
                        // the click only shows a toast. A missing drawable counts as level 0 and
                        // is blocked the same way.
                        if ((progressDrawable?.level ?: 0) < maxLevel) {
                            ToastUtil.showToast(R.string.watch_freezing_toast)
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                            return
                        }
                    } else {
                        trackExposure(false)
                    }

                    if (altStyle) {
                        // Adapts the pop data to the browse task parameters, with the task always
                        // enabled.
                        val params = object : BrowseTaskParams {
                            override fun getSensorsData(): String? =
                                vo.sensorsData

                            override fun isEnabled(): Boolean =
                                true

                            override fun getBrowsingSeconds(): Int =
                                vo.browsingSeconds

                            override fun getExtraParam(): String? =
                                vo.extraParam

                            override fun getNdAction(): String? =
                                vo.btnNdaction
                        }

                        // The browse fragment only holds the holder weakly, so a response that
                        // arrives after the holder is gone is dropped.
                        val wrf = WeakReference(this)

                        HalfBrowseTaskFragment.show(
                            activity,
                            params,
                            object : HalfBrowseTaskFragment.Callback {
                                override fun onResponse(response: ProtocolData.Response_1037?) {
                                    wrf.get()?.handleResponse(response)
                                }

                                override fun onFinish(activity: FragmentActivity?) {

                                }
                            },
                        )
                    } else {
                        // The pending-unlock flag is raised before the ad action is dispatched
                        // from the clicked view.
                        AdLaunchState.pendingUnlock = true

                        ActionDispatcher.open(
                            view,
                            vo.btnNdaction,
                            null,
                        )
                    }
                }

                R.id.close -> {
                    closeDialog()
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * If the response has no follow-up pop, purchase state is refreshed and the dialog closes;
         * otherwise the new pop is bound in place of the current one.
         */
        fun handleResponse(response: ProtocolData.Response_1037?) {
            if (response?.extraAdPop == null) {
                PurchaseRefresher.refresh()
                closeDialog()
            } else {
                setData(response.extraAdPop)
            }
        }

        fun getBinding(): PopWatchAdUnloadBinding? {
            return binding
        }

        fun setBinding(binding: PopWatchAdUnloadBinding?) {
            this.binding = binding
        }

        /**
         * Sets the clip directly. For example, 10000 marks the ad button ready, and any lower
         * value makes a click show the cooling toast.
         */
        fun setProgressLevel(level: Int) {
            progressDrawable?.level = level
        }
    }

    companion object {
        const val TAG = "watch_ad_to_unlock_tag"

        @JvmStatic
        fun show(
            activity: FragmentActivity?,
            vo: HalfScreenExtraAdPopVo?,
            primaryText: String?,
            secondaryText: String?,
        ) {
            // A missing or destroyed activity cannot host the dialog, so nothing happens.
            if (activity == null || Utils.isDestroyed(activity))
                return

            val fragment =
                activity?.supportFragmentManager?.findFragmentByTag(TAG)

            // A dialog already under TAG is reused rather than stacked. Null data dismisses it,
            // and new data rebinds it and reports exposure again.
            if (fragment is WatchADUnlockReadDialog) {
                val dialog = fragment
                if (vo == null) {
                    dialog.dismissAllowingStateLoss()
                } else {
                    dialog.viewHolder?.setData(vo)

                    dialog.viewHolder?.onShow()
                }
                return
            }

            // With no existing dialog and no data there is nothing to show.
            if (vo == null)
                return

            DialogFragmentHelper.show(
                activity,
                object : DialogFragmentHelper.DialogCreator {
                    override fun createDialog(activity: FragmentActivity?): DialogFragment? {
                        activity ?: return null

                        val dialog = WatchADUnlockReadDialog()

                        // The dialog takes 92% of the width, and neither an outside click nor
                        // cancel closes it, so only the close button or handleResponse do.
                        dialog.widthRatio = 0.92f
                        dialog.isClickDismiss = false
                        dialog.cancelable = false

                        val holder = WatchADUnlockViewHolder(
                            activity,
                            primaryText,
                            secondaryText
                        )

                        // The data is set on the holder before it is attached, so it is in place
                        // when the view is bound.
                        holder.setData(vo)

                        dialog.viewHolder = holder
                        return dialog
                    }
                },
                TAG,
            )
        }
    }
}
