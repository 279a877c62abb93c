/*
 * Fills a chapter-pay card for one store SVIP offer and keeps it in step with an activity
 * countdown and day or night mode. bindViews looks up the views after inflation, makes this holder
 * their click and countdown listener and builds fixed backgrounds. bindData then writes title,
 * subtitle, struck-through original price, button text and corner badge from a StoreSvipDto, and
 * leaves data in view tags for the base class's onClick and tip popup. While an activity end time
 * lies ahead, the countdown takes the corner slot in place of the text badge, and onEnd hides the
 * slot.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.utils.ActiveExposeHelper;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.widgets.GradientDrawableFactory;
import com.ralmetix.LocalPriceDataCheckHelper;

public class ChapterPaySVipViewHolder extends ChapterPayVipAbsViewHolder {

    /**
     * 背景
     */
    public View bgView;
    /**
     * 夜间遮罩
     */
    public View maskView;
    /**
     * 标题
     */
    public TextView titleView;
    /**
     * 副标题
     */
    public TextView subTitleView;
    /**
     * 角标
     */
    public View cornerGroupView;

    /**
     * Text badge inside cornerGroupView; bindData hides it while an activity countdown is running,
     * so both never show at once.
     */
    public TextView cornerView;
    /**
     * 操作按钮
     */
    public TextView actionView;

    /**
     * Tapping it opens the rule tip popup; its tag carries the rule text as a String.
     */
    public ImageView hintView;
    /**
     * 原价
     */
    public TextView originView;

    /**
     * 倒计时
     */
    public CustomCountDowView countDownView;

    public ChapterPaySVipViewHolder(AsyncViewStub viewStub) {
        super(viewStub);
    }

    public ChapterPaySVipViewHolder(AsyncViewStub viewStub, VipItemClickListener clickListener) {
        super(viewStub, clickListener);
    }

    /**
     * Reports 0 until the stub is inflated, because countDownView is only assigned in bindViews.
     */
    @Override
    public int getCountdownSeconds() {
        if (!isInflated())
            return 0;

        return countDownView != null ? countDownView.getRemainSeconds() : 0;
    }

    /**
     * super forwards the end event to countDownListener first; the whole corner group is then
     * hidden, because the countdown it held has nothing left to show.
     */
    @Override
    public void onEnd(CustomCountDowView customCountDowView) {
        super.onEnd(customCountDowView);
        cornerGroupView.setVisibility(View.GONE);
    }

    @Override
    public void bindData(View rootView, StoreSvipDto data) {
        // True only when an activity exists and its end time is still ahead, e.g. an end time 5000
        // ms after now gives 5000 > 0 and true; an end time already passed gives false.
        boolean hasActiveData = data.activeData != null && (data.activeData.localActEndTime - System.currentTimeMillis() > 0);

        ActiveExposeHelper.bindActiveCountdown(data.activeData, countDownView);

        // The text badge is shown only with no running activity and a non-empty cornerMark, so the
        // countdown has priority over the badge.
        boolean hasCornerMark = !hasActiveData && !StringUtil.isEmpty(data.cornerMark);
        cornerView.setVisibility(hasCornerMark ? View.VISIBLE : View.GONE);
        if (hasCornerMark) {
            cornerView.setText(data.cornerMark);
        }
        // The group stays visible whenever either the badge or the countdown needs it.
        cornerGroupView.setVisibility(hasCornerMark || hasActiveData ? View.VISIBLE : View.GONE);

        titleView.setText(data.title);
        String subTitle = data.subTitle;
        // Only a subtitle flagged as a price, with chargeType 0, is turned into a localized price;
        // any other subtitle is shown as given.
        if (data.subTitleIsPrice && data.chargeType == 0) {
            subTitle = LocalPriceHelper.INSTANCE.getPriceText(subTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code);
        }
        CharSequence temp = ViewHelper.highlightText(rootView.getContext(), subTitle, Color.parseColor("#ffce25"), false, false, 0);

        // With no originalTitle the crossed-out original price is hidden; otherwise it is
        // localized with the float original price and drawn struck through by the paint flag set
        // in bindViews.
        boolean originEmpty = StringUtil.isEmpty(data.originalTitle);
        originView.setVisibility(originEmpty ? View.GONE : View.VISIBLE);
        if (!originEmpty) {
            String temp1 = LocalPriceHelper.INSTANCE.getPriceText(data.originalTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code, data.originalTitleFloat,
                    data.getActualPriceYuan(), true);
            originView.setText(temp1);
        }
        subTitleView.setText(temp);
        String uiPrice = data.btnText;
        // The button text is localized with the same rule as the subtitle: flagged as a price and
        // chargeType 0.
        if (data.btnTextIsPrice && data.chargeType == 0) {
            uiPrice = LocalPriceHelper.INSTANCE.getPriceText(uiPrice,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code, data.priceTitleFloat,
                    data.getActualPriceYuan(), true);
        }
        actionView.setText(uiPrice);
        // These tags drive onClick in the base class: the hint needs a String to show its popup,
        // and action needs a StoreSvipDto to report an item click.
        hintView.setTag(R.id.style_click_wrap_data, data.ruleText);
        actionView.setTag(R.id.style_click_wrap_data, data);
        // The background only gets the DTO tag when background clicks are on, matching the
        // listener registered in bindViews.
        if (bgClickEnabled) {
            bgView.setTag(R.id.style_click_wrap_data, data);
        }
    }

    /**
     * super reports the item as shown; the same inflation and data checks are repeated here
     * because super returns no result.
     */
    @Override
    public void onExpose() {
        super.onExpose();
        if (!isInflated())
            return;
        StoreSvipDto data = getData();
        if (data == null)
            return;
        ActiveExposeHelper.bindActiveExpose(data.activeData, countDownView);
    }

    @Override
    public void bindViews(View rootView) {
        Context context = rootView.getContext();
        maskView = rootView.findViewById(R.id.mask);
        bgView = rootView.findViewById(R.id.bg);
        countDownView = rootView.findViewById(R.id.count_down);
        // Ticks every 1000 ms. This holder receives onTick and onEnd and passes them on to
        // countDownListener.
        countDownView.setOnCountdownListener(1000, this);
        // countDownView is used without a null check here, so the layout must contain
        // R.id.count_down.
        countDownView.setTimeBgWidth(com.tormelin.frame.Utils.dpToPx(15));
        actionView = rootView.findViewById(R.id.action);
        // Auto-size lets the button text shrink to fit between 10sp and 14sp, converted to pixels;
        // the trailing 0 is TypedValue.COMPLEX_UNIT_PX, with a 1 px step.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(actionView, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                actionView,
                (int) com.tormelin.frame.Utils.spToPx(ApplicationInit.appContext, 10f),
                (int) com.tormelin.frame.Utils.spToPx(ApplicationInit.appContext, 14f),
                1,
                0);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.text_size_12));
        titleView = rootView.findViewById(R.id.title);
        subTitleView = rootView.findViewById(R.id.sub_title);

        titleView.setMaxWidth(com.tormelin.frame.Utils.dpToPx(187));

        hintView = rootView.findViewById(R.id.hint);
        originView = rootView.findViewById(R.id.origin);
        // The paint flag strikes through any text later set on originView.
        originView.getPaint().setStrikeThruText(true);
        hintView.setOnClickListener(this);
        // Background clicks reach onClick only when enabled before views are bound.
        if (bgClickEnabled)
            bgView.setOnClickListener(this);
        cornerView = rootView.findViewById(R.id.corner);
        cornerGroupView = rootView.findViewById(R.id.group_corner);
        float radius = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 6);
        Drawable bgDrawable = GradientDrawableFactory.createRoundDrawable(
                context,
                Color.parseColor("#f6d4a3"),
                0,
                0,
                new float[]{radius, radius, 0, 0,
                        radius, radius, 0, 0});
        cornerGroupView.setBackground(bgDrawable);
        // The root also routes to onClick, but onClick acts only on the action, bg and hint ids.
        actionView.setOnClickListener(this);
        rootView.setOnClickListener(this);

        int maskRadius = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 10);
        maskView.setBackground(GradientDrawableFactory.createDrawable(context, ResourceUtils.getColor(R.color.color_night_mask), 0, 0, maskRadius));
    }

    /**
     * Every field is checked for null because the views stay null until bindViews runs after
     * inflation.
     */
    @Override
    public void updateNightMode() {
        Context context = getContext();
        boolean isDayMode = isDayMode();

        if (hintView != null) {
            float radius1 = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 19);
            float radius2 = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 33);
            // The hint background is rebuilt on each mode change with a day or night color.
            Drawable bg = GradientDrawableFactory.createRoundDrawable(context, Color.parseColor(isDayMode ? "#47474a" : "#7d47474a"), 0, 0,
                    new float[]{0, 0, com.tormelin.frame.Utils.dpToPx(19), radius1,
                            0, 0, radius2, radius2});
            hintView.setBackground(bg);
        }

        float cornerRadius = com.tormelin.frame.Utils.dpToPx(6);
        // At night the corner group gets a rounded mask foreground; in day mode the foreground is
        // cleared.
        if (cornerGroupView != null)
            cornerGroupView.setForeground(!isDayMode ? GradientDrawableFactory.createRoundDrawable(
                    context,
                    ResourceUtils.getColor(R.color.color_night_mask),
                    0,
                    0,
                    new float[]{cornerRadius, cornerRadius, 0, 0,
                            cornerRadius, cornerRadius, 0, 0}) : null);
        if (maskView != null)
            maskView.setVisibility(!isDayMode ? View.VISIBLE : View.GONE);
    }
}
