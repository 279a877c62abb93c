/*
 * Renders the price strip of one subscription card inside a lazily inflated stub. After inflation,
 * onCreateView binds the layout, creates a PayInfoCardMainHolder for the main card area and builds
 * two gradient backgrounds. onBindView then passes the CardInfo to that main holder and writes a
 * price line whose color and background depend on the card's validity type. Exposure goes to the
 * main holder and then to callBack2, and onBound notifies the optional view-update listener.
 * binding and mainHolder stay null until onCreateView runs, so bind and expose calls return early
 * before inflation.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.CountdownView;
import com.tormelin.databinding.LayoutChapterSubscribeBinding;
import com.tormelin.frame.Utils;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.frameutil.ResourceExtractor;
import com.tormelin.frameutil.SpanHelper;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.CardInfo;
import com.tormelin.widgets.ColorStateListFactory;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.widgets.GradientDrawableFactory;
import com.tormelin.zone.adapter.creator.AsyncViewStubViewHolderCallBack;
import com.ralmetix.LocalPriceDataCheckHelper;

public class PayInfoSubCardViewHolder extends AsyncViewStubHolder<CardInfo> {

    /**
     * Both are built in onCreateView with the same 13 dp bottom-corner radius. specialBackground
     * is used when cardValidityType is 1; normalBackground is used for every other value.
     */
    public GradientDrawable normalBackground, specialBackground;
    public LayoutChapterSubscribeBinding binding;
    /**
     * Read once when onCreateView creates the main holder, so calling setCountDownListener after
     * inflation does not reach a main holder that already exists.
     */
    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;
    public ViewParagraph.ViewUpdateListener viewUpdateListener;
    public PayInfoCardMainHolder mainHolder;

    public PayInfoSubCardViewHolder(AsyncViewStub asyncViewStub) {
        // This form leaves callBack2, the countdown listener and the view-update listener null, so
        // exposure and bound events stop at this holder until the setters are called.
        this(asyncViewStub, null, null, null);
    }

    public AsyncViewStubViewHolderCallBack<CardInfo, PayInfoSubCardViewHolder> callBack2;

    public PayInfoSubCardViewHolder(AsyncViewStub asyncViewStub, AsyncViewStubViewHolderCallBack<CardInfo, PayInfoSubCardViewHolder> callBack, CountdownView.CountDownListener<CustomCountDowView> listener) {
        this(asyncViewStub, callBack, listener, null);
    }

    public PayInfoSubCardViewHolder(AsyncViewStub asyncViewStub, AsyncViewStubViewHolderCallBack<CardInfo, PayInfoSubCardViewHolder> callBack, CountdownView.CountDownListener<CustomCountDowView> listener, ViewParagraph.ViewUpdateListener viewUpdateListener) {
        super(asyncViewStub);
        this.countDownListener = listener;
        this.viewUpdateListener = viewUpdateListener;
        enableAttachWatch();
        this.callBack2 = callBack;
    }

    @Override
    public void onBindView(View view, CardInfo data) {
        // binding is null until the stub has inflated, so data bound before that is not drawn by
        // this call.
        if (binding == null)
            return;

        if (data == null)
            return;

        if (mainHolder != null)
            mainHolder.setData(data);

        Context context = getContext();
        CharSequence text;
        CharSequence originalText;
        GradientDrawable background;
        int textColor;
        // A validity type of 1 picks the brown text and special gradient; 0, negative or any other
        // value falls to the near-black text and normal gradient.
        if (data.cardValidityType != 1) {
            textColor = Color.parseColor("#030100");
            background = normalBackground;
        } else {
            textColor = Color.parseColor("#2c1802");
            background = specialBackground;
        }

        // The item id is first resolved against allItemIdList before price lookup. This call
        // passes a trailing true that the original-price call below does not pass.
        text = LocalPriceHelper.INSTANCE.getPriceText(
                data.title,
                LocalPriceDataCheckHelper.INSTANCE.getCheckedItemId(data.itemId, data.allItemIdList),
                data.code,
                data.priceTitleFloat, data.getActualPriceYuan(), true);

        // Enlarges only the range 0 to 1, the first character of the price text, by 19/14, about
        // 1.36 times.
        CharSequence priceTitle = SpanHelper.createRelativeSizeSpan(context, text, 19f / 14f, 0, 1);

        originalText = priceTitle;
        // append the original price after the actual price
        if (!StringUtil.isEmpty(data.originalTitle) && data.getActualPriceYuan() != 0) {
            String othText = LocalPriceHelper.INSTANCE.getPriceText(
                    data.originalTitle,
                    LocalPriceDataCheckHelper.INSTANCE.getCheckedItemId(data.itemId, data.allItemIdList),
                    data.code,
                    data.originalTitleFloat, data.getActualPriceYuan()
            );
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priceTitle);
            spannableStringBuilder.append("  ");
            SpanHelper.SpanStyle spanStyle = new SpanHelper.SpanStyle(0);
            spanStyle.strikeThrough = true;
            // The old price keeps the current text color at 60% alpha and 11/13 (about 0.85) of
            // the size, so it reads as secondary to the actual price.
            spanStyle.color = ColorStateListFactory.withAlpha(textColor, 0.6f);
            spanStyle.sizeScale = 11f / 13f;
            spannableStringBuilder.append(SpanHelper.createStyledText(othText, null, spanStyle, -1));
            originalText = spannableStringBuilder;
        }

        // originalText is either the plain enlarged price or the price followed by two spaces and
        // the struck-through original.
        binding.price.setText(originalText);

        binding.price.setTextColor(textColor);
        binding.price.setBackground(background);
    }

    public int getCardIndex() {
        // Returns 0 while mainHolder does not exist, that is, before onCreateView.
        return mainHolder == null ? 0 : mainHolder.getCardIndex();
    }

    public void setCallBack2(AsyncViewStubViewHolderCallBack<CardInfo, PayInfoSubCardViewHolder> callBack) {
        callBack2 = callBack;
    }

    public void setCountDownListener(CountdownView.CountDownListener<CustomCountDowView> listener) {
        this.countDownListener = listener;
    }

    public void setViewUpdateListener(ViewParagraph.ViewUpdateListener viewUpdateListener) {
        this.viewUpdateListener = viewUpdateListener;
    }

    @Override
    public void onExposed() {
        // Exposure counts only when both data and an inflated layout exist. The main holder is
        // exposed before callBack2 receives this holder.
        if (getData() == null)
            return;

        if (binding == null)
            return;

        if (mainHolder != null)
            mainHolder.expose();

        if (callBack2 != null)
            callBack2.onViewExposed(this);
    }

    @Override
    public void onCreateView(@NonNull View inflatedView) {
        binding = LayoutChapterSubscribeBinding.bind(inflatedView);
        mainHolder = new PayInfoCardMainHolder(binding.cardMain, this.countDownListener);

        Context context = inflatedView.getContext();
        // The same radius is used for the night mask and both price backgrounds, so their rounded
        // edges match.
        int radius = Utils.dpToPx(13.0f);
        GradientDrawable payItemLayoutAlphaBG = GradientDrawableFactory.createRoundRect(inflatedView.getContext(), ResourceExtractor.getColor(R.color.color_night_mask), 0, 0, radius);
        binding.nightMask.setBackground(payItemLayoutAlphaBG);

        // only the bottom corners are rounded
        normalBackground = GradientDrawableFactory.createGradient(context, new int[]{
                Color.parseColor("#faddae"),
                Color.parseColor("#fbbc70"),
        }, GradientDrawable.Orientation.TL_BR);
        // The radii go in x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
        // The four leading zeros keep the top edge square.
        normalBackground.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});

        specialBackground = GradientDrawableFactory.createGradient(context, new int[]{
                Color.parseColor("#f0c293"),
                Color.parseColor("#ffdbb9"),
        }, GradientDrawable.Orientation.TL_BR);
        specialBackground.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
    }

    @Override
    public void onDayModeChanged() {
        // Only the night mask reacts to a mode change; the price colors are not reapplied here.
        updateVisibility();
    }

    private void updateVisibility() {
        if (binding == null)
            return;

        boolean day = isDayMode();

        // The mask is shown in night mode and removed from layout (GONE) in day mode.
        binding.nightMask.setVisibility(day ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBound() {
        if (viewUpdateListener != null)
            viewUpdateListener.onViewUpdate();
    }
}
