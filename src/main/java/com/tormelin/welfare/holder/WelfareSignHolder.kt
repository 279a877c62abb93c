/*
 * Builds the welfare sign-in card: `bind` writes a `SignData` into a button, a title and a
 * subtitle, and `isButtonEnabled` decides whether the button can be tapped. The button label is a
 * `SpannableStringBuilder` with an optional icon, a first line and an optional smaller second
 * line, all chosen by `btnType`. `showReward` affects both the label and the enabled state, so
 * `bind` passes it on to `isButtonEnabled` to keep the two consistent.
 */
package com.tormelin.welfare.holder

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.analytics.ExposureTracker
import com.tormelin.common.view.CenteredImageSpan
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.frame.Utils
import com.tormelin.resources.ResourceUtils
import com.tormelin.welfare.SignData

class WelfareSignHolder(val rootView: View) {
    val signBtn: TextView = rootView.findViewById(R.id.sign_btn)
    val btnGroup: View = rootView.findViewById(R.id.btn_group)
    val title: TextView = rootView.findViewById(R.id.title_tv)
    val subTitle: TextView = rootView.findViewById(R.id.sub_title_tv)

   /**
    * The button label is rebuilt only when `btnTitle` is non-null and non-empty; otherwise
    * `signBtn` keeps its previous text, while the title, subtitle and enabled state are still
    * updated.
    */
   fun bind(welfareSignDto: SignData, showReward: Boolean = true) {
        welfareSignDto.signInfo.btnInfo?.btnTitle?.takeIf {
            it.isNotEmpty()
        }?.also { btnTitle ->
            var leftSpan: SpannableString? = null
            // For `btnType` 0 with a reward link and `showReward`, the label gets a 24x18dp
            // padding icon and an exposure for `rewardLink` is reported. The first line is
            // replaced further down.
            if (welfareSignDto.signInfo.btnInfo.btnType == 0) {
                if (!welfareSignDto.rewardLink.isNullOrEmpty()  && showReward) {
                    leftSpan = SpannableString("<left_img>")
                    val drawable = ResourceUtils.getDrawable(R.drawable.welfare_sign_dialog_btn_padding_left).apply {
                        setBounds(0, 0, Utils.dpToPx(24f), Utils.dpToPx(ApplicationInit.appContext, 18f))
                    }
                    // The placeholder "<left_img>" is exactly 10 characters, so the span over
                    // 0..10 draws the image in place of the whole placeholder text.
                    leftSpan.setSpan(CenteredImageSpan(drawable), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    ExposureTracker.reportExposure(rootView, welfareSignDto.rewardLink)
                }
            }
            var text1 = welfareSignDto.signInfo.btnInfo.btnTitle
            var text2: CharSequence = welfareSignDto.signInfo.btnInfo.btnSubTitle
            // For `btnType` 3, the subtitle moves up to the first line and the second line is
            // dropped, leaving icon plus one line.
            if (welfareSignDto.signInfo.btnInfo.btnType == 3) {
                leftSpan = SpannableString("<left_img>")
                val drawable = ResourceUtils.getDrawable(R.drawable.welfare_watch_ad_btn_icon).apply {
                    setBounds(0, 0, Utils.dpToPx(17f), Utils.dpToPx(ApplicationInit.appContext, 13f))
                }
                leftSpan.setSpan(CenteredImageSpan(drawable), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text1 = welfareSignDto.signInfo.btnInfo.btnSubTitle
                text2 = ""
            }
            // For `btnType` 4, a non-empty subtitle is pre-styled as a `SpannableString` (ARGB
            // colour, 10sp). That type check later sends it down the branch that appends it as is.
            if (welfareSignDto.signInfo.btnInfo.btnType == 4) {
                leftSpan = SpannableString("<left_img>")
                val drawable = ResourceUtils.getDrawable(R.drawable.browse_third_page_icon).apply {
                    setBounds(0, 0, Utils.dpToPx(13f), Utils.dpToPx(ApplicationInit.appContext, 13f))
                }
                leftSpan.setSpan(CenteredImageSpan(drawable), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text1 = welfareSignDto.signInfo.btnInfo.btnTitle
                if (!welfareSignDto.signInfo.btnInfo.btnSubTitle.isNullOrEmpty()) {
                    welfareSignDto.signInfo.btnInfo.btnSubTitle.let { content ->
                        val builder1 = SpannableString(content)
                        val decoration = ForegroundColorSpan(Color.parseColor("#ccffffff"))
                        val span = AbsoluteSizeSpan(Utils.spToPx(ApplicationInit.appContext, 10f).toInt())
                        builder1.setSpan(decoration, 0,content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        builder1.setSpan(span, 0,content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        text2 = builder1
                    }
                }
            }

            // This runs after the type branches, so for `btnType` 0 with a reward link, the
            // `get_rewards_button` string always wins over `btnTitle`.
            if (showReward && welfareSignDto.signInfo.btnInfo.btnType == 0) {
                if (!welfareSignDto.rewardLink.isNullOrEmpty()) {
                    text1 = ResourceUtils.getString(R.string.get_rewards_button)
                }
            }

            // The label is assembled as an optional icon and a space, then `text1`, then "\n" and
            // the second line when there is one.
            val builder = SpannableStringBuilder()
            leftSpan?.also {
                builder.append(leftSpan)
                builder.append(" ")
            }
            builder.append(SpannableString(text1))
            // Only the `btnType` 4 path produces a `SpannableString` here. Every other non-empty
            // subtitle gets a 10sp size span and goes through `highlightText` with a 12sp value.
            // An empty subtitle adds no newline.
            if (text2 is SpannableString) {
                builder.append("\n")
                builder.append(text2)
            } else {
                text2?.takeIf { it.isNotEmpty() }?.let {
                    val decoration = AbsoluteSizeSpan(Utils.spToPx(10f).toInt())
                    val builder1 = SpannableString(it)
                    builder1.setSpan(decoration, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    val text = ViewStyleUtils.highlightText(
                        rootView.context,
                        builder1,
                        0,
                        Utils.spToPx(
                            ApplicationInit.appContext,
                            12f
                        ),
                        false,
                        false
                    )


                    builder.append("\n")
                    builder.append(text)
                }
            }
            signBtn.text = builder
        }
        title.text = welfareSignDto.signInfo.title
        // The subtitle is rebuilt only when non-empty. With `hasReSign` it gets a space and a 9dp
        // arrow image drawn over the 5-character "<img>" placeholder.
        welfareSignDto.signInfo.subTitle.takeIf { !it.isNullOrEmpty() }?.also { content ->
            val builder = SpannableStringBuilder()
            builder.append(SpannableString(content))
            if (welfareSignDto.signInfo?.hasReSign == true) {
                val size = Utils.dpToPx(9f)
                val builder1 = CenteredImageSpan(ResourceUtils.getDrawable(R.drawable.welfare_sign_make_up_arrow_icon).apply {
                    setBounds(0, 0, size, size)
                })
                val s = SpannableString("<img>")
                s.setSpan(builder1, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(" ")
                builder.append(s)
            }
            subTitle.text = builder
        }
        // An empty subtitle hides the view, so text left from an earlier bind is not shown.
        subTitle.visibility = if (welfareSignDto.signInfo?.subTitle?.isNotEmpty() == true)
            View.VISIBLE else View.GONE
        val btnEnabled = isButtonEnabled(welfareSignDto,showReward)
        signBtn.isEnabled = btnEnabled
    }

    /**
     * Type 0 depends on the reward: with `showReward` false it is always disabled, and with it
     * true it is enabled only when `rewardLink` is non-empty. Every other type, including a
     * missing `btnInfo`, is enabled. For example, type 0 with link "x" and `showReward` true gives
     * true; the same data with `showReward` false gives false.
     */
    fun isButtonEnabled(welfareSignDto: SignData,showReward: Boolean = true): Boolean {
        if (!showReward) {
            return !(welfareSignDto.signInfo?.btnInfo?.btnType == 0)
        }
        val btnInfo = welfareSignDto.signInfo?.btnInfo
        return if (btnInfo?.btnType == 0) {
            !TextUtils.isEmpty(welfareSignDto.rewardLink)
        } else {
            true
        }
    }
}
