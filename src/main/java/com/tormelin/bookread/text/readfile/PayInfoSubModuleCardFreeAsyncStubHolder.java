/*
 * Shows the free-card promotion of a SubscribeModule inside a lazily inflated stub. onCreateView
 * binds the layout, makes this holder the click handler for the action button and the content
 * area, and styles both backgrounds. onBindView fills the tip, highlighted times title, subtitle
 * and button text from data.cardFree, and turns the button text into a local price when requested.
 * A click on the action button is throttled and passed to clickListener with the root view.
 * hasContent reports content only when cardFree is present.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.databinding.LayoutChapterSubModuleCardFreeBinding;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.frame.Utils;
import com.tormelin.netprotocol.data.CardFreeBearLimit;
import com.tormelin.netprotocol.data.SubscribeModule;
import com.tormelin.setting.SettingContent;
import com.tormelin.widgets.GradientDrawableFactory;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.ndaction.RequestPayNdAction;

public class PayInfoSubModuleCardFreeAsyncStubHolder extends AsyncViewStubHolder<SubscribeModule> implements View.OnClickListener {

    public View.OnClickListener clickListener;
    /**
     * Final and set only by the constructor; onBound checks it for null.
     */
    public final ViewParagraph.ViewUpdateListener viewUpdateListener;
    public LayoutChapterSubModuleCardFreeBinding binding;


    public PayInfoSubModuleCardFreeAsyncStubHolder(AsyncViewStub asyncViewStub, ViewParagraph.ViewUpdateListener viewUpdateListener) {
        super(asyncViewStub);
        this.viewUpdateListener = viewUpdateListener;
        enableAttachWatch();
    }

    @Override
    public void onBindView(View view, SubscribeModule data) {
        if (data == null)
            return;

        // Without cardFree the view becomes INVISIBLE, so it keeps its space, and binding stops.
        // Text from an earlier bind stays in the hidden views.
        view.setVisibility(
                (data.cardFree != null) ? View.VISIBLE : View.INVISIBLE
        );

        CardFreeBearLimit cardFree = data.cardFree;

        if (cardFree == null)
            return;

        // The whole module is stored on both the button and the root view under the same tag key,
        // so a click handler can read it from either view.
        binding.action.setTag(R.id.style_click_wrap_data, data);

        view.setTag(R.id.style_click_wrap_data, data);

        binding.tip.setText(cardFree.tip);

        Context context = getContext();
        // Highlighted parts of timesTitle are drawn in dark red at 18 sp.
        binding.timesTitle.setText(ViewHelper.highlightText(
                context,
                cardFree.timesTitle,
                Color.parseColor("#bb2000"),
                false,
                false,
                (int) (Utils.spToPx(18))
        ));

        binding.subTitle.setText(cardFree.subTitle);

        String btnTitle = cardFree.btnTitle;
        // The item id comes from the action href. If btnTitleIsPrice is false or no id is found,
        // the raw btnTitle is shown unchanged.
        String actionText = RequestPayNdAction.getItemId(ActionEntity.parse(cardFree.href, null));
        if (cardFree.btnTitleIsPrice && !StringUtil.isEmpty(actionText)) {
            btnTitle = LocalPriceHelper.INSTANCE.getPriceText(cardFree.btnTitle, actionText, 0);
        }

        // The button title is parsed as HTML and sized at 15 sp.
        binding.action.setText(ViewHelper.fromHtml(
                context,
                btnTitle,
                0,
                false,
                false,
                (int) com.tormelin.frame.Utils.spToPx(ApplicationInit.appContext, 15f),
                false));
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean hasContent(SubscribeModule data) {
        // Uses the same cardFree test that onBindView uses to decide visibility.
        return data != null && data.cardFree != null;
    }

    @Override
    public void onCreateView(@NonNull View inflatedView) {
        binding = LayoutChapterSubModuleCardFreeBinding.bind(inflatedView);

        binding.action.setOnClickListener(this);

        // Content clicks go through the same throttle in onClick but trigger nothing further,
        // because only the action id is handled.
        binding.content.setOnClickListener(this);

        GradientDrawable gradientDrawable = GradientDrawableFactory.createGradient(binding.content.getContext(), new int[]{
                Color.parseColor("#FFE290"),
                Color.parseColor("#FFF0B3"),
                Color.parseColor("#FFE290"),
        }, GradientDrawable.Orientation.TL_BR, 0, 0, 0);
        // The 8 dp radius matches the tip's top-left corner, so both line up at that corner.
        gradientDrawable.setCornerRadius(Utils.dpToPx(8));
        binding.content.setBackground(gradientDrawable);

        float textRadius = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 8f);
        float actionRadius = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 6f);
        // rounded top-left and bottom-right corners
        binding.tip.setBackground(GradientDrawableFactory.createRoundDrawable(binding.tip.getContext(), Color.parseColor("#f7d180"), 0, 0, new float[]{
                textRadius,
                textRadius,

                0,
                0,

                actionRadius,

                actionRadius,
                0,
                0,
        }));
    }

    @Override
    public void onDayModeChanged() {
        if (binding == null)
            return;

        // Reads day mode from the global settings, not from the holder.
        binding.nightMask.setVisibility(SettingContent.getInstance().isDayMode() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBound() {
        if (viewUpdateListener != null)
            viewUpdateListener.onViewUpdate();
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        // The throttle is keyed by view id with an interval argument of 1000, so the button and
        // the content area are limited separately.
        int id = view.getId();

        // ignore repeated clicks within the interval
        if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(id, 1000))
            return;

        if (binding == null)
            return;

        // The listener gets the root view rather than the button. The root also carries the module
        // under R.id.style_click_wrap_data, so the handler can read it there.
        if (id == R.id.action) {
            if (clickListener != null)
                clickListener.onClick(binding.rootView);
        }
    }
}
