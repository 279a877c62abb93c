/*
 * Drives the check-in dialog: onBindView styles the action button and wires its click handler,
 * bindData fills the reward preview, header and button label from a SignData, and
 * updateButtonState reports exposure and chooses the button animation. The integer
 * signInfo.btnInfo.btnType selects the label in bindData, the animation in updateButtonState and
 * the action on click, so these three when blocks must stay in step whenever a type is added.
 * Reward cells are built through SignRewardLayouter into rewardItemViews, which this class then
 * reads back by index. Animation state lives in btnHighlighter; it is paused on hide and reset on
 * destroy.
 */
package com.tormelin.welfare.dialog

import android.graphics.Color
import android.graphics.Outline
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.core.graphics.toColorInt
import androidx.fragment.app.FragmentActivity
import com.tormelin.ApplicationInit
import com.tormelin.analytics.ExposureTracker
import com.tormelin.analytics.SensorsPayload
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.common.view.CenteredImageSpan
import com.tormelin.common.view.DrawableUtil
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.resources.ResourceUtils
import com.tormelin.welfare.SignData
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.databinding.SignRewardPackItemBinding
import com.tormelin.databinding.WelfareSignGainItemLayout715Binding
import com.tormelin.databinding.WelfareSignPopLayoutBinding
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.BrowseData
import com.tormelin.welfare.WelfareActivity
import com.tormelin.welfare.viewmodel.WelfareViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * Check-in dialog showing the reward preview and an action button whose
 * behaviour depends on the button type.
 */
class WelfareSignDialog(
    activity: FragmentActivity
) : BaseDialogViewHolder<SignData?>(activity, R.layout.welfare_sign_pop_layout) {

    /**
     * Left null here; while it stays null, the click actions for type 0 or 2 with a link, type 1
     * and type 3 do nothing.
     */
    var viewModel: WelfareViewModel? = null
    var binding: WelfareSignPopLayoutBinding? = null
    val activity: FragmentActivity = activity
    /**
     * Null when the host is not a WelfareActivity, in which case a type 4 click only logs the sign
     * click.
     */
    val welfareActivity: WelfareActivity? = activity as? WelfareActivity
    var pageId: String? = ""
    private val rewardLayouter = SignRewardLayouter()
    /**
     * Shared with rewardLayouter: each layout pass clears this list and refills it with one
     * binding per shown reward.
     */
    private val rewardItemViews = ArrayList<WelfareSignGainItemLayout715Binding>()

    override fun onBindView(view: View) {
        val binding = WelfareSignPopLayoutBinding.bind(view)
        this.binding = binding

        // Clip the button group to rounded corners
        binding.btnGroup.apply {
            // clipToOutline needs an outline provider to give the round shape, and
            // RoundOutlineProvider supplies the 21dp radius.
            clipToOutline = true
            outlineProvider = RoundOutlineProvider()
        }

        // Button background and text colours for its two states
        binding.signBtn.apply {
            val pinkDrawable = DrawableUtil.createRoundDrawable(context, "#fb5a9c".toColorInt(), 0, 0, 0)
            background = DrawableUtil.createSelector(
                DrawableUtil.createRoundDrawable(context, "#f2f2f2".toColorInt(), 0, 0, 0),
                pinkDrawable
            )
            setTextColor(DrawableUtil.createColorStateList("#aaaaaa".toColorInt(), Color.WHITE))
        }

        // Dismiss callbacks
        binding.closeBtn.setOnClickListener { v ->
            closeListener?.onClose()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        // Every exit from this handler calls trackViewOnClick, including clicks rejected by
        // isClickAllowed (given the view id and 1000) and clicks made while no data is bound.
        binding.btnGroup.setOnClickListener { v ->
            if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.id, 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@setOnClickListener
            }

            val data = this.currentData ?: run {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@setOnClickListener
            }

            // Reported as a click (isExposure false) before the type-specific action runs.
            trackExposure(v, isExposure = false)

            // A null btnInfo, or a type outside 0 to 4, performs no action beyond the tracking
            // calls.
            when (data.signInfo?.btnInfo?.btnType) {
                0, 2 -> {
                    // Either open the reward link or close the dialog
                    if (data.rewardLink.isNullOrEmpty()) {
                        closeListener?.onClose()
                    } else {
                        viewModel?.showRewardAd(v, data.rewardLink)
                    }
                }

                1 -> {
                    viewModel?.getRewardRequest(0)
                }

                3 -> {
                    viewModel?.handleTaskAction(v, data.signInfo.btnInfo?.btnLink, data.taskParam, data.taskExtra)
                }

                4 -> {
                    // Type 4 hands a browse task built from signInfo to the host activity and logs
                    // a SIGN_TASK click.
                    welfareActivity?.onTaskItemClick(BrowseData.fromSignInfo(data.signInfo), v)
                    trackSignClick(false)
                }

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun onShow() {
        binding?.root?.let {
            trackExposure(it, isExposure = true)
        }
    }

    /**
     * Returns true for every type except 1 and 3, including when btnInfo is missing; returns false
     * when no data is bound.
     */
    fun isCheckInButtonEnabled(): Boolean {
        val data = this.currentData ?: return false
        val btnType = data.signInfo.btnInfo?.btnType
        return btnType != 1 && btnType != 3
    }

    fun trackSignClick(isExposure: Boolean) {
        TrackHelper.trackEvent(
            context,
            TrackElement.SIGN_TASK.id,
            currentData?.signInfo?.sensorsData,
            null,
            null,
            isExposure
        )
    }

    private val btnHighlighter = AnimationHelper()

    /**
     * Dynamically update button state per current [signData].
     */
    fun updateButtonState() {
        // A dialog that is not shown only pauses the animation, and exposure waits for the next
        // call made while it is shown.
        if (!isShown) {
            this.btnHighlighter.pause()
            return
        }
        val binding = binding ?: return
        val container = binding.root
        val data = this.currentData ?: return

        // Exposure per type: type 3 reports the button link, types 0 and 2 report the reward link
        // when one is present, type 4 sends a SIGN_TASK exposure, and type 1 reports nothing.
        val btnInfo = data.signInfo.btnInfo
        if (btnInfo != null) {
            when (btnInfo.btnType) {
                3 -> {
                    val btnLink = data.signInfo.btnInfo?.btnLink
                    ExposureTracker.reportExposure(container, btnLink)
                }

                0, 2 -> {
                    if (!data.rewardLink.isNullOrEmpty()) {
                        ExposureTracker.reportExposure(container, data.rewardLink)
                    }
                }

                4 -> {
                    trackSignClick(isExposure = true)
                }
            }
        }

        // Type 1 gets the marquee highlight; types 3, 4 and those with a reward link pulse
        val highlight: Boolean
        val pulse: Boolean
        val btnType = data.signInfo.btnInfo?.btnType
        when (btnType) {
            1 -> {
                highlight = true
                pulse = false
            }

            3, 4 -> {
                highlight = true
                pulse = true
            }

            else -> {
                // Types 0 and 2, a null type, or any other value animate only when a reward link
                // exists; for example, type 2 with an empty link gets no animation.
                val hasLink = !data.rewardLink.isNullOrEmpty()
                highlight = hasLink
                pulse = hasLink
            }
        }

        if (highlight) {
            if (pulse) {
                // A pulse replaces any running marquee: the helper is paused first, then the pulse
                // starts on the whole button group.
                btnHighlighter.pause()
                btnHighlighter.startPulse(binding.btnGroup)
            } else {
                // The marquee runs on the button text and its highlight view after any animation
                // on the group has been cleared.
                btnHighlighter.clearAnimation(binding.btnGroup)
                btnHighlighter.startMarquee(binding.signBtn, binding.btnHighLight)
            }
        } else {
            btnHighlighter.pause()
            btnHighlighter.clearAnimation(binding.btnGroup)
        }
    }

    override fun bindData(view: View?, data: SignData?) {
        // Does nothing before onBindView has created the binding, or when data is null.
        val binding = binding ?: return
        data ?: return

        // Reward list
        if (!data.rewardList.isNullOrEmpty()) {
            // Reward source priority is the top-level rewardList first, then
            // autoCheckInRewardList, then the reward list of a date marked today.
            bindRewardList(data.rewardList)
        } else if (!data.signInfo.autoCheckInRewardList.isNullOrEmpty()) {
            bindRewardList(data.signInfo.autoCheckInRewardList)
        } else {
            // Each matching today entry rebuilds the cells, so if several match, the last one's
            // rewards stay on screen.
            for (dateInfo in data.signInfo.dateInfos) {
                if (dateInfo.isToday) {
                    bindRewardList(dateInfo.rewardList)
                }
            }
        }

        // Header
        if (data.signInfo.hasSignToday) {
            // After today's check-in, the fixed title string is shown and signInfo.title moves
            // into the highlighted subtitle.
            binding.title.text = ResourceUtils.getString(R.string.check_in_title)
            binding.subTitle.text = ViewStyleUtils.highlightText(
                activity,
                data.signInfo.title,
                "#fb5a9c".toColorInt(),
                Utils.spToPx(14f).toFloat(),
                false,
                true
            )
        } else {
            binding.title.text = data.signInfo.title
            // Without a subTitle, the subtitle view keeps the text from any earlier bind.
            if (!data.signInfo.subTitle.isNullOrEmpty()) {
                binding.subTitle.text = ViewStyleUtils.highlightText(
                    activity,
                    data.signInfo.subTitle,
                    "#fb5a9c".toColorInt(),
                    Utils.spToPx(14f).toFloat(),
                    false,
                    true
                )
            }
        }

        // These defaults cover types 0 and 2, and a missing btnInfo, when there is no reward link:
        // the confirm string with no icon and no second line.
        var mainText: String? = ResourceUtils.getString(R.string.common_btn_confirm)
        var subText: CharSequence = ""
        var leftImg: SpannableString? = null

        when (data.signInfo.btnInfo?.btnType) {
            1 -> {
                mainText = data.signInfo.btnInfo.btnTitle
            }

            3 -> {
                // The placeholder text only reserves characters; the CenteredImageSpan across its
                // full length draws the icon in their place.
                leftImg = SpannableString("<left_img>")
                val drawable =
                    ResourceUtils.getDrawable(R.drawable.welfare_watch_ad_btn_icon)
                drawable.setBounds(
                    0,
                    0,
                    Utils.dpToPx(17f),
                    Utils.dpToPx(ApplicationInit.appContext, 13f)
                )
                leftImg.setSpan(
                    CenteredImageSpan(drawable),
                    0,
                    "<left_img>".length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Type 3 labels the button with btnSubTitle, not btnTitle.
                mainText = data.signInfo.btnInfo.btnSubTitle
            }

            4 -> {
                leftImg = SpannableString("<left_img>")
                val drawable = ResourceUtils.getDrawable(R.drawable.browse_third_page_icon)
                drawable.setBounds(
                    0,
                    0,
                    Utils.dpToPx(13f),
                    Utils.dpToPx(ApplicationInit.appContext, 13f)
                )
                leftImg.setSpan(
                    CenteredImageSpan(drawable),
                    0,
                    "<left_img>".length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mainText = data.signInfo.btnInfo.btnTitle
                if (!data.signInfo.btnInfo.btnSubTitle.isNullOrEmpty()) {
                    val btnSubTitle = data.signInfo.btnInfo.btnSubTitle
                    // The second line is drawn at 10sp converted to pixels, in translucent white,
                    // so it is smaller than the main text.
                    val span: Spannable = SpannableString(btnSubTitle)
                    subText = span
                    val colorSpan = ForegroundColorSpan("#ccffffff".toColorInt())
                    val fs =
                        AbsoluteSizeSpan(Utils.spToPx(ApplicationInit.appContext, 10f).toInt())
                    span.setSpan(
                        colorSpan,
                        0,
                        btnSubTitle.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    span.setSpan(
                        fs,
                        0,
                        btnSubTitle.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            else -> {
                if (!data.rewardLink.isNullOrEmpty()) {
                    leftImg = SpannableString("<left_img>")
                    val drawable =
                        ResourceUtils.getDrawable(R.drawable.welfare_sign_dialog_btn_padding_left)
                    drawable.setBounds(
                        0,
                        0,
                        Utils.dpToPx(24f),
                        Utils.dpToPx(ApplicationInit.appContext, 18f)
                    )
                    leftImg.setSpan(
                        CenteredImageSpan(drawable),
                        0,
                        "<left_img>".length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    mainText = ResourceUtils.getString(R.string.get_rewards_button)
                }
            }
        }

        // Label order is the optional icon, two spaces, the main text, then a newline and the
        // second line when one is present; for example, type 4 with a subtitle shows the icon and
        // title, with the subtitle below.
        val builder = SpannableStringBuilder()
        if (leftImg != null) {
            builder.append(leftImg)
            builder.append("  ")
        }
        val span: Spannable = SpannableString(mainText)
        builder.append(span)
        if (subText.isNotEmpty()) {
            builder.append("\n")
            builder.append(subText)
        }
        binding.signBtn.text = builder
    }

    /** Binds up to four reward preview items and the reward packs. */
    fun bindRewardList(rewards: ArrayList<WelfareSignRewardInfoVo>?) {
        val binding = binding ?: return
        // A null or empty list leaves the current cells and reward packs untouched.
        if (rewards.isNullOrEmpty()) {
            return
        }
        val rewardsList = arrayListOf<WelfareSignRewardInfoVo>()
        for (item in rewards) {
            // rType 0 entries become preview cells, rType 1 entries below become reward packs, and
            // other values are ignored.
            if (item.rType == 0) {
                rewardsList.add(item)
            }
        }
        // Keeps at most the first four preview rewards, which matches the layouter's smallest size
        // set; for example, six entries show only the first four.
        val rewardCount = rewardsList.take(if (rewardsList.size <= 4) rewardsList.size else 4)
        // The layouter refills rewardItemViews with exactly columnCount bindings, so indexing
        // rewardCount by slot index below stays in range.
        val columnCount: Int = rewardCount.size

        // 1. Delegate sizing/layout to helper
        rewardLayouter.layoutRewards(
            columnCount,
            rewardItemViews,
            activity.layoutInflater,
            binding.signList,
            binding.listFlow,
        )

        // 2. Fill each slot with reward data
        rewardItemViews.forEachIndexed { index, slot ->
            val reward = rewardCount[index]
            DrawablePulloverFactory.createDrawablePullover()
                .pullForImageView(reward.img, slot.icon)
            slot.title.text = reward.title
        }

        val rewardsPackage = arrayListOf<WelfareSignRewardInfoVo>()
        for (item in rewards) {
            if (item.rType == 1) {
                rewardsPackage.add(item)
            }
        }

        // When there are no packs, the whole pack group is hidden and stale pack views are
        // dropped.
        if (rewardsPackage.isEmpty()) {
            binding.rewardPackList.removeAllViews()
            binding.rewardPackGroup.visibility = View.GONE
        } else {
            activity?.let {
                binding.rewardPackList.removeAllViews()
                for (item in rewardsPackage) {
                    val itemBinding =
                        SignRewardPackItemBinding.inflate(it.layoutInflater, null, false)
                    DrawablePulloverFactory.createDrawablePullover()
                        .pullForImageView(item.img, itemBinding.icon)
                    itemBinding.num.text = item.numStr
                    itemBinding.unit.text = item.unitStr
                    // Zero width with weight 1 splits the row evenly; for example, three packs
                    // each take a third.
                    val layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    layoutParams.weight = 1f
                    binding.rewardPackList.addView(itemBinding.root, layoutParams)
                }
                binding.rewardPackGroup.visibility = View.VISIBLE
            }
        }
    }

    /** Rounded-corner outline for clipping the button group */
    class RoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // A null outline is ignored; otherwise the rectangle covers the full view, with
            // corners of 21dp converted to pixels.
            outline ?: return
            outline.setRoundRect(
                0, 0, view!!.width, view.height, Utils.dpToPx(21f).toFloat()
            )
        }
    }


    /**
     * Used both by onShow for the exposure and by button clicks for the click, so both events
     * carry the SIGN_DIALOG id, pageId and the same fixed element name.
     */
    private fun trackExposure(view: View, isExposure: Boolean) {
        val payload = SensorsPayload.Builder().payload
        payload.elementName = "签到弹窗"
        TrackHelper.trackElement(
            view,
            TrackElement.SIGN_DIALOG.id,
            pageId,
            isExposure,
            payload
        )
    }

    override fun onHide() {
        btnHighlighter.pause()
    }

    override fun onResume() {
        // Posting defers the refresh to a later main-thread message instead of running it inside
        // onResume.
        ApplicationInit.mainHandler.post { updateButtonState() }
    }

    override fun onDestroy() {
        // Hiding only pauses the helper so that updateButtonState can restart it later, whereas
        // destroy calls reset.
        btnHighlighter.reset()
    }
}
