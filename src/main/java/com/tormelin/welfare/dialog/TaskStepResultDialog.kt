/*
 * Shows the reward popup that follows a task step in a dialog that cannot be cancelled: a title,
 * an optional tip, a row of reward icons with texts, and one action button. The nested holder
 * inflates the views once in onBindView. bindData then fills them from a TaskStepResult, or closes
 * the dialog if the item, the binding or rewardPopup is missing. The button's text and icon depend
 * on adsType and isShowWatchIcon. The button is enabled only when adHref is non-empty, and
 * onResume reads that state to decide whether to pulse it. A click does one of three things: it
 * hands a BrowseData to a hosting WelfareActivity (adsType 1), closes the dialog, or passes the
 * task ids to the view model.
 */
package com.tormelin.welfare.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentActivity


import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.analytics.ExposureTracker
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.common.view.CenteredImageSpan
import com.tormelin.common.view.DrawableUtil
import com.tormelin.common.view.SpanTextUtils
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.resources.ResourceUtils
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.databinding.WelfareMakeUpPopLayoutBinding
import com.tormelin.databinding.WelfareSignDialogMakeUpRewardListItemBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.netprotocol.data.GetTaskRewardVo
import com.tormelin.welfare.BrowseData
import com.tormelin.welfare.WelfareActivity
import com.tormelin.welfare.viewmodel.WelfareViewModel







class TaskStepResultDialog : BaseDialogFragmentWithViewHolder<TaskStepResultDialog.TaskStepResult, TaskStepResultDialog.TaskStepResultBuilder>() {

    data class TaskStepResult(
        val taskId: Int,
        val taskType: Int,
        val data: GetTaskRewardVo,
        val isShowWatchIcon: Boolean
    ) {
        override fun toString(): String =
            "TaskResultWrapper(taskId=$taskId, taskType=$taskType, data=$data, isShowWatchIcon=$isShowWatchIcon)"
    }

    /**
     * Keeps the view binding and the reward item bindings across bindData calls. viewModel must be
     * assigned by the caller, or clicks that would go to the view model do nothing.
     */
    class TaskStepResultBuilder(val activity: FragmentActivity) :
        BaseDialogViewHolder<TaskStepResult?>(activity, R.layout.welfare_make_up_pop_layout) {

        private var binding: WelfareMakeUpPopLayoutBinding? = null
        private val inflater: LayoutInflater = activity.layoutInflater
        private val rewardListHelper = RewardLayoutHelper()
        /**
         * Filled and resized by buildRewardViews. bindRewardItems reads rewards[index] for each
         * entry, so this list must not hold more entries than rewards.
         */
        private val rewardItemBindings = ArrayList<WelfareSignDialogMakeUpRewardListItemBinding>()
        private val animHelper = AnimationHelper()
        var viewModel: WelfareViewModel? = null

        override fun onBindView(view: View) {
            binding = WelfareMakeUpPopLayoutBinding.bind(view).apply {
                root.setBackgroundResource(R.drawable.bg_ffffff_18)
                // disabled state grey, enabled state pink
                okBtn.background = DrawableUtil.createSelector(
                    DrawableUtil.createRoundDrawable(
                        okBtn.context, Color.parseColor("#f2f2f2"), 0, 0, Utils.dpToPx(ApplicationInit.appContext, 22F)
                    ),
                    DrawableUtil.createRoundDrawable(
                        okBtn.context, Color.parseColor("#fb5a9c"), 0, 0, Utils.dpToPx(22F)
                    )
                )
                // Listeners go through the private handlers so each click reads currentData as it
                // is at click time.
                okBtn.setTextColor(DrawableUtil.createColorStateList(Color.parseColor("#aaaaaa"), 0xFFFFFFFF.toInt()))
                close.setOnClickListener { handleCloseClick(it) }
                okBtn.setOnClickListener { handleActionClick(it) }
            }
        }

        /**
         * binding is null until onBindView has run. In that case, or with a null item, the dialog
         * closes instead of showing empty views.
         */
        override fun bindData(dialogView: View?, item: TaskStepResult?) {
            if (item == null || binding == null)  {
                closeListener?.onClose()
                return
            }

            // Without a rewardPopup there is nothing to show, so the dialog closes and no view is
            // touched.
            val rewardData = item.data.rewardPopup ?: run {
                closeListener?.onClose()
                return
            }

            val listGroup = binding!!.rewardListGroup
            val listFlow = binding!!.rewardListFlow

            rewardListHelper.buildRewardViews(
                rewardData.rewards.size,
                rewardItemBindings,
                inflater,
                listGroup,
                listFlow
            )

            // Must follow buildRewardViews, because it walks the bindings that call has just
            // created.
            bindRewardItems()

            binding!!.apply {
                title.text = rewardData.title
                subTitle.visibility = View.GONE
                desc.text = rewardData.tipText
                // With adsType 1 the tip is shown inside the button instead, so the separate desc
                // view is hidden.
                desc.visibility = if (rewardData.tipText.isNullOrEmpty() || rewardData.adsType == 1) View.GONE else View.VISIBLE

                // Sets the default size first; the adsType 1 branch then overrides it with 14sp.
                // The watch-icon branch sizes its icon from okBtn.textSize, so this line must run
                // before it.
                okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.spToPx(17F).toFloat())
                if (rewardData.adsType == 1) {
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.spToPx(ApplicationInit.appContext, 14F))
                    // The span covers exactly the 10 characters of "<left_img>", so the icon
                    // replaces them and btnText follows after the space.
                    val spanText = SpannableString("<left_img> ${rewardData.btnText}")
                    val iconDrawable = ResourceUtils.getDrawable(R.drawable.browse_third_page_icon).apply {
                        setBounds(0, 0, Utils.dpToPx(ApplicationInit.appContext, 13F), Utils.dpToPx(ApplicationInit.appContext, 13F))
                    }
                    CenteredImageSpan(iconDrawable).apply {
                        verticalOffset = Utils.dpToPx(ApplicationInit.appContext, 0.5F)
                    }.let { span ->
                        spanText.setSpan(span, 0, "<left_img>".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    // Builds a two-line label: icon and btnText, then tipText at 0.75 relative
                    // size in translucent white. Night mode uses a higher alpha (cc rather than
                    // 80).
                    SpannableStringBuilder().apply {
                        append(spanText)
                        if (rewardData.tipText.isNullOrEmpty().not()) {
                            append("\n")
                            SpanTextUtils.SpanStyle(0).apply {
                                color = Color.parseColor(if (isNightMode) "#ccffffff" else "#80ffffff")
                                relative = 0.75f
                            }.let { config ->
                                append(SpanTextUtils.buildStyledText(rewardData.tipText, null, config, -1))
                            }
                        }
                        okBtn.text = this
                    }
                } else if (item.isShowWatchIcon) {
                    // If btnText is empty, the button keeps whatever text it already had.
                    if (rewardData.btnText.isNullOrEmpty().not()) {
                        val spanText = SpannableString("<left_img> ${rewardData.btnText}")
                        val iconDrawable = ResourceUtils.getDrawable(R.drawable.welfare_task_step_btn_icon).apply {
                            val extraSize = Utils.dpToPx(ApplicationInit.appContext, 1F)
                            // Ties the icon to the current text size plus 1dp. For example, with a
                            // 51px text size and 1dp equal to 3px, the icon becomes 54 by 54px.
                            val iconSize = okBtn.textSize.toInt() + extraSize
                            setBounds(0, 0, iconSize, okBtn.textSize.toInt() + extraSize)
                        }
                        CenteredImageSpan(iconDrawable).let { span ->
                            spanText.setSpan(span, 0, "<left_img>".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        okBtn.text = spanText
                    }
                } else {
                    okBtn.text = rewardData.btnText
                }
                // onResume reads this state to decide whether to pulse the button.
                okBtn.isEnabled = !rewardData.adHref.isNullOrEmpty()
            }
        }

        /**
         * currentData is forced non-null here. An adsType 1 popup is reported as a shown event
         * through TrackHelper; any other popup reports an exposure of the root view with adHref.
         */
        override fun onShow() {
            if (binding != null) {
                val rewardPopup = currentData!!.data.rewardPopup
                if (rewardPopup != null && rewardPopup.adsType == 1) {
                    reportRewardClick(true)
                } else {
                    ExposureTracker.reportExposure(binding!!.root, currentData?.data?.rewardPopup?.adHref)
                }
            }
        }

        /**
         * The button pulses only while it is enabled. A disabled button has any running animation
         * cleared.
         */
        override fun onResume() {
            binding?.let { binding ->
                if (binding.okBtn.isEnabled) {
                    animHelper.startPulse(binding.okBtn)
                } else {
                    binding.okBtn.clearAnimation()
                }
            }
        }

        override fun onHide() {
            binding?.okBtn?.clearAnimation()
        }

        override fun onDestroy() = animHelper.reset()

        private fun bindRewardItems() {
            // One fetcher is created per call and shared by all reward icons.
            val iconFetcher = DrawablePulloverFactory.createDrawablePullover()

            // If currentData or its rewards are null, every item keeps its previous content.
            rewardItemBindings.forEachIndexed { index, itemBinding ->
                currentData?.data?.rewardPopup?.rewards?.let { rewards ->
                    val reward = rewards[index]
                    iconFetcher.pullForImageView(reward.img, itemBinding.ivIcon)
                    itemBinding.tvReward.text = reward.rewardText
                }
            }
        }

        private fun handleCloseClick(view: View) {
            closeListener?.onClose()
        }

        private fun handleActionClick(view: View) {
            // Returns early when isClickAllowed rejects this view id with 1000 as the interval.
            if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(view.id, 1000)) return
            val rewardPopup = currentData?.data?.rewardPopup
            // adsType 1 opens the link through WelfareActivity and tracks a click. Otherwise an
            // empty adHref just closes the dialog, and a non-empty one goes to the view model.
            if (rewardPopup?.adsType == 1) {
                (activity as? WelfareActivity)?.handleLinkClick(view, BrowseData.fromTaskResult(currentData))
                reportRewardClick(false)
            } else {
                if (currentData?.data?.rewardPopup?.adHref.isNullOrEmpty()) {
                    closeListener?.onClose()
                } else {
                    // Needs currentData set, with taskId, taskType and dataType non-null; all
                    // three are forced with !!.
                    viewModel?.handleTaskAction(view, currentData?.data?.rewardPopup?.adHref, currentData?.taskId!!, currentData?.taskType!!, currentData?.data?.dataType!!, currentData?.data?.gameId)
                }
            }
        }

        /**
         * isShow is true when called from onShow and false when called from a click. Both cases
         * report the same element code and sensorsData.
         */
        private fun reportRewardClick(isShow: Boolean) {
            TrackHelper.trackEvent(context, TrackElement.REWARD_POPUP.code, currentData?.data?.rewardPopup?.sensorsData, null, null, isShow)
        }
    }

    /**
     * With cancelable off, the dialog is meant to be left through the holder's close paths, which
     * call closeListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dimAmount = 0.8611111f
        cancelable = false
    }
}
