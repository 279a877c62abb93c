/*
 * Fills a compact SVIP card from a StoreSvipDto: corner badge, title, a subtitle localized when
 * flagged as a price, and a pay button whose text shows the price per day. bindViews binds the
 * generated layout binding and builds gradient backgrounds for the card and the button, plus the
 * corner badge background. A tap on the button or on the surrounding pay group is reported as an
 * item click once data is bound. Countdown and night mode are left to the base class defaults.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.R;
import com.tormelin.databinding.LayoutChapterPayNewVip2Binding;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frameutil.FormatStringUtils;
import com.tormelin.frameutil.ResourceExtractor;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.widgets.GradientDrawableFactory;
import com.ralmetix.LocalPriceDataCheckHelper;

public class ChapterPayVipNew2ViewHolder extends ChapterPayVipAbsViewHolder
        implements View.OnClickListener {
    public LayoutChapterPayNewVip2Binding binding;

    public ChapterPayVipNew2ViewHolder(AsyncViewStub viewStub) {
        super(viewStub);
    }

    public ChapterPayVipNew2ViewHolder(AsyncViewStub viewStub, VipItemClickListener clickListener) {
        super(viewStub, clickListener);
    }

    @Override
    public void bindData(View rootView, StoreSvipDto data) {
        // An empty or null cornerMark hides the badge.
        boolean hasCornerMark = !TextUtils.isEmpty(data.cornerMark);
        if (hasCornerMark) {
            binding.corner.setText(data.cornerMark);
            binding.corner.setVisibility(View.VISIBLE);
        } else
            binding.corner.setVisibility(View.GONE);

        Context context = rootView.getContext();
        binding.title.setText(data.title);
        String subTitle = data.subTitle;
        // Unlike the SVIP holder, the subtitle is localized whenever it is flagged as a price,
        // whatever the chargeType.
        if (data.subTitleIsPrice) {
            subTitle = LocalPriceHelper.INSTANCE.getPriceText(subTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code);
        }
        binding.subTitle.setText(subTitle);
        // The per-day price is priceTitleFloat divided by days, e.g. 30 over 30 days gives 1.0,
        // shown as "1.00"; with days 0 it stays 0 and no division runs.
        float price = 0;
        if (data.days != 0) {
            price = data.priceTitleFloat / data.days;
        }
        String uiPrice = FormatStringUtils.formatDecimal(price, 2);
        // With an empty template the helper is asked for a localized price string alone; when it
        // returns empty, the button falls back to the plain string resource filled with the
        // two-decimal price, otherwise the localized text goes into the new resource.
        String temp = LocalPriceHelper.INSTANCE.getPriceText(
                "",
                LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code,
                price,
                data.getActualPriceYuan());
        if (TextUtils.isEmpty(temp))
            temp = FormatStringUtils.format(null, ResourceExtractor.getString(R.string.bookdetail_vip_button), uiPrice);
        else
            temp = FormatStringUtils.format(
                    null,
                    ResourceExtractor.getString(R.string.bookdetail_vip_button_new),
                    temp);
        binding.payButton.setText(temp);
    }

    @Override
    public void onExpose() {
        super.onExpose();
    }

    @Override
    public void bindViews(View rootView) {
        Context context = rootView.getContext();
        binding = LayoutChapterPayNewVip2Binding.bind(rootView);

        int radius = Utils.dpToPx(10);
        GradientDrawable bg =
                GradientDrawableFactory.createGradientDrawable(
                        context
                        ,
                        new int[]{
                                Color.parseColor("#4a311b"),
                                Color.parseColor("#2e1a0e"),
                                Color.parseColor("#2d1609")
                        },
                        GradientDrawable.Orientation.TL_BR);
        // The card background uses a single 10dp radius on every corner.
        bg.setCornerRadius(radius);
        binding.bg.setBackground(bg);

        bg = GradientDrawableFactory.createGradientDrawable(
                context,
                new int[]{
                        Color.parseColor("#fefefe"),
                        Color.parseColor("#edbd99")
                },
                GradientDrawable.Orientation.TL_BR
        );
        // A 33dp radius rounds the pay button's ends.
        bg.setCornerRadius(Utils.dp2px(FrameConst.appContext, 33));
        binding.payButton.setBackground(bg);
        float radius1 = com.tormelin.mainutil.tutil.Utils.dp2pxFloat(6);
        Drawable toggleBg = GradientDrawableFactory.createCornersDrawable(
                context,
                Color.parseColor("#f6d4a3"),
                0,
                0,
                new float[]{radius1, radius1, 0, 0,
                        radius1, radius1, 0, 0});
        binding.corner.setBackground(toggleBg);
        // The button and the whole pay group both route to onClick.
        binding.payButton.setOnClickListener(this);
        binding.payGroup.setOnClickListener(this);
    }

    /**
     * Taps before data is bound are ignored, and repeat taps on the same id within 800 ms are
     * dropped. Every registered view reports the same item click, whatever its id.
     */
    @Override
    public void onClick(View v) {
        StoreSvipDto data = getData();
        if (data == null)
            return;

        if (!Utils.isClickAllowed(v.getId(), 800))
            return;

        if (clickListener != null)
            clickListener.onItemClick(this);
    }
}
