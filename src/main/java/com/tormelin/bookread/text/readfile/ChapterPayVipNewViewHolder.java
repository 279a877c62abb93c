/*
 * Fills the larger SVIP card from a StoreSvipDto: a pay button with an enlarged bold price and an
 * optional struck-through original price, a per-day floor price line, title, subtitle and corner
 * badge. bindViews binds the generated layout binding and builds top, bottom, mask, badge and
 * button backgrounds; updateNightMode swaps the logo image and shows the night mask. Taps on the
 * pay group report an item click to the listener, while taps on the icon or content area open the
 * offer's link through ActionDispatcher.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.databinding.LayoutChapterPayNewVipBinding;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.frameutil.FormatStringUtils;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.frameutil.SpanHelper;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.widgets.GradientDrawableFactory;
import com.ralmetix.LocalPriceDataCheckHelper;

public class ChapterPayVipNewViewHolder extends ChapterPayVipAbsViewHolder implements View.OnClickListener {
    public LayoutChapterPayNewVipBinding binding;

    public ChapterPayVipNewViewHolder(AsyncViewStub viewStub) {
        this(viewStub, null);
    }

    public ChapterPayVipNewViewHolder(AsyncViewStub viewStub, VipItemClickListener clickListener) {
        super(viewStub, clickListener);
        init();
    }

    /**
     * Badge, title and subtitle follow the same rules as in ChapterPayVipNew2ViewHolder.
     */
    @Override
    public void bindData(View rootView, StoreSvipDto data) {
        boolean hasCornerMark = !TextUtils.isEmpty(data.cornerMark);
        if (hasCornerMark) {
            binding.corner.setText(data.cornerMark);
            binding.corner.setVisibility(View.VISIBLE);
        } else
            binding.corner.setVisibility(View.GONE);

        Context context = rootView.getContext();
        binding.title.setText(data.title);
        String subTitle = data.subTitle;
        if (data.subTitleIsPrice) {
            subTitle = LocalPriceHelper.INSTANCE.getPriceText(subTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code);
        }
        binding.subTitle.setText(subTitle);
        String uiPrice = data.btnText;
        // The button price is localized whenever btnTextIsPrice is set, with no chargeType check.
        if (data.btnTextIsPrice) {
            uiPrice = LocalPriceHelper.INSTANCE.getPriceText(uiPrice,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code,
                    data.priceTitleFloat, data.getActualPriceYuan(), true);
        }

        // The price text is scaled by the given relative factor and bolded, so it stands out from
        // the original price appended after it.
        CharSequence sp = SpanHelper.createSizeStyleSpan(context, uiPrice, 1.41666666F, 0, Typeface.BOLD);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(sp);

        // An original price is appended only when originalTitle is non-empty, after two spaces,
        // localized and styled with its own color and a strike-through.
        if (!TextUtils.isEmpty(data.originalTitle)) {
            SpanHelper.SpanStyle spanStyle = new SpanHelper.SpanStyle(0);
            spanStyle.color = Color.parseColor("#9981350d");
            spanStyle.strikeThrough = true;
            String temp = LocalPriceHelper.INSTANCE.getPriceText(
                    data.originalTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems),
                    data.code,
                    data.originalTitleFloat,
                    data.getActualPriceYuan());
            CharSequence originSpan = SpanHelper.createStyleSpan(temp, null, spanStyle, -1);
            builder.append("  ").append(originSpan);
        }
        binding.payButton.setText(builder);
        // Per-day price as in the compact card, e.g. 30 over 30 days gives "1.00"; days 0 leaves
        // 0. It fills the floor price line rather than the button.
        float price = 0;
        if (data.days != 0) {
            price = data.priceTitleFloat / data.days;
        }
        String uiprice = FormatStringUtils.formatDecimal(price, 2);

        String temp = LocalPriceHelper.INSTANCE.getPriceText(
                "",
                LocalPriceDataCheckHelper.INSTANCE.getLocalItem(data.itemId, data.allItems), data.code,
                price,
                data.getActualPriceYuan());
        // An empty localized result falls back to the plain floor price resource with the
        // two-decimal value; otherwise the localized text goes into the new resource.
        if (TextUtils.isEmpty(temp))
            temp = FormatStringUtils.format(null, ResourceUtils.getString(R.string.bookdetail_vip_floorprice), uiprice);
        else
            temp = FormatStringUtils.format(
                    null,
                    ResourceUtils.getString(R.string.bookdetail_vip_floorprice_new),
                    temp);
        binding.floorPrice.setText(temp);
    }

    @Override
    public void onExpose() {
        super.onExpose();
    }

    @Override
    public void bindViews(View rootView) {
        Context context = rootView.getContext();
        binding = LayoutChapterPayNewVipBinding.bind(rootView);

        // The top and bottom backgrounds share this 10dp radius so they join into one rounded
        // card.
        int radius = Utils.dpToPx(10);
        GradientDrawable bg =
                GradientDrawableFactory.createGradient(
                        context
                        ,
                        new int[]{
                                Color.parseColor("#4f2c16"),
                                Color.parseColor("#331e0c"),
                                Color.parseColor("#2e1906")
                        },
                        GradientDrawable.Orientation.TL_BR
                , 0, 0, 0);
        // Corner radii come in pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so only the top corners are rounded here.
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        binding.topBg.setBackground(bg);

        bg = GradientDrawableFactory.createGradient(
                context
                ,
                new int[]{
                        Color.parseColor("#51311d"),
                        Color.parseColor("#402410")
                },
                GradientDrawable.Orientation.TL_BR
        , 0, 0, 0);
        // Only the bottom corners are rounded, matching the top piece above.
        bg.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        binding.bottomBg.setBackground(bg);
        // The night mask uses the same radius so it covers the card without showing square
        // corners.
        binding.nightMask.setBackground(GradientDrawableFactory.createDrawable(context, ResourceUtils.getColor(R.color.color_night_mask), 0, 0, radius));
        float radius1 = Utils.dpToPx(6);
        Drawable toggleBg = GradientDrawableFactory.createRoundDrawable(
                context,
                Color.parseColor("#f6d4a3"),
                0,
                0,
                new float[]{radius1, radius1, 0, 0,
                        radius1, radius1, 0, 0});
        binding.corner.setBackground(toggleBg);

        bg = GradientDrawableFactory.createGradient(
                context,
                new int[]{
                        Color.parseColor("#fefefe"),
                        Color.parseColor("#edbd99")
                },
                GradientDrawable.Orientation.TL_BR
        , 0, 0, 0);
        bg.setCornerRadius(Utils.dpToPx(FrameConst.appContext, 33));

        binding.payButton.setBackground(bg);

        // The content, icon and pay group all route to onClick, which tells them apart by view or
        // id.
        binding.viewContent.setOnClickListener(this);
        binding.iconContent.setOnClickListener(this);
        binding.payGroup.setOnClickListener(this);
    }

    /**
     * binding is null until bindViews runs, so a mode change before inflation is skipped.
     */
    @Override
    public void updateNightMode() {
        if (binding == null)
            return;

        boolean isDayMode = isDayMode();
        binding.vipLogo.setImageResource(isDayMode ? R.drawable.icon_half_screen_vip_logo : R.drawable.icon_half_screen_vip_logo_night);
        binding.nightMask.setVisibility(!isDayMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Taps before data is bound are ignored and repeat taps within 800 ms per id are dropped. The
     * pay group is matched by reference and reports an item click; the icon and content areas open
     * data.link and do nothing when it is empty.
     */
    @Override
    public void onClick(View v) {
        StoreSvipDto data = getData();
        if (data == null)
            return;
        int id = v.getId();
        if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(id, 800))
            return;
        if (v == binding.payGroup) {
            if (clickListener != null)
                clickListener.onItemClick(this);
        } else if (id == R.id.icon_content || id == R.id.view_content) {
            String url = data.link;
            if (StringUtil.isEmpty(url))
                return;
            ActionDispatcher.open(v, url, null);
        }
    }
}
