/*
 * Binds a ProtocolData.SpeedDescriptionInfo to an inflated view. The description goes into
 * vipText, with a trailing go icon when the data carries an ndAction. The detailed description, if
 * there is one, is stored as a tag on the tip icon. initView must run before bindData, because it
 * looks up both views and registers this holder as click listener for the root view and the icon.
 * onClick then either opens an arrow popup with the tagged text or forwards ndAction to the action
 * handler as a HalfScreenAction.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.frame.Utils;
import com.tormelin.frame.window.ArrowMessagePopupWindow;
import com.tormelin.frame.window.PopupWindowHelper;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingContent;
import com.tormelin.span.VerticalImageSpan;
import com.tormelin.widgets.GradientDrawableFactory;

public abstract class ChapterPayVipPreviewAbsViewHolder extends PayInfoViewHolder<ProtocolData.SpeedDescriptionInfo> implements View.OnClickListener {
    public View rootView;
    public TextView vipText;
    public ImageView tipIcon;

    public ChapterPayVipPreviewAbsViewHolder(ViewStub viewStub) {
        super(viewStub, 0);
    }

    @Override
    public void bindData(View rootView, ProtocolData.SpeedDescriptionInfo data) {
        // Only descriptions with an action get the icon, matching onClick, where a root-view click
        // does something only when ndAction is set.
        if (!StringUtil.isEmpty(data.ndAction)) {
            String text = data.description + "  <img>";
            CharSequence txt = ViewHelper.fromHtml(rootView.getContext(), text, 0, false, false, 0, true);
            SpannableString builder = new SpannableString(txt);
            VerticalImageSpan goView = new VerticalImageSpan(ResourceUtils.getDrawable(R.drawable.icon_go));
            int end = builder.length();
            // The icon span is placed on the range from end - 6 to end - 1 of the converted text,
            // so it lands on the tail that follows the description, not on the description itself.
            builder.setSpan(goView, end - 6, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipText.setText(builder);
        } else {
            vipText.setText(data.description);
        }

        // The icon is hidden when there is no detailed text; otherwise the text is kept under
        // style_click_wrap_data so onClick can read it back from the clicked view.
        boolean empty = StringUtil.isEmpty(data.speedDetailedDescription);
        tipIcon.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            tipIcon.setTag(R.id.style_click_wrap_data, data.speedDetailedDescription);
        }
    }

    @Override
    public boolean isDataValid(ProtocolData.SpeedDescriptionInfo data) {
        // Valid only when data is non-null and its description is non-empty; ndAction and the
        // detailed description are optional.
        boolean isValid = data != null && !StringUtil.isEmpty(data.description);
        return isValid;
    }

    /**
     * Subclasses must call this first, since it finds vipText and tipIcon and registers the click
     * listeners that bindData and onClick depend on.
     */
    @Override
    @CallSuper
    public void initView(View rootView) {
        Context context = rootView.getContext();
        {
            GradientDrawable drawable = GradientDrawableFactory.createGradient(context,
                new int[]{
                    Color.parseColor("#fc7db6"),
                    Color.parseColor("#fc4c9d")
                }
                , GradientDrawable.Orientation.TL_BR, 0, 0, Utils.dpToPx(33f)
            );
            rootView.setBackground(drawable);
        }

        this.vipText = (TextView) findView(R.id.vip_text);
        this.tipIcon = (ImageView) findView(R.id.vip_tip);

        {
            GradientDrawable drawable = GradientDrawableFactory.createGradient(context,
                new int[]{Color.parseColor("#A6fff0db"), Color.parseColor("#A6ffe9ce")}
                , GradientDrawable.Orientation.BR_TL, 0, 0, Utils.dpToPx(ApplicationInit.appContext, 9f)
            );
            ViewCompat.setBackground(rootView, drawable);
        }

        rootView.setOnClickListener(this);
        tipIcon.setOnClickListener(this);

        // Applies the current day or night styling once the views exist.
        updateNightMode();
    }

    @Override
    public void expose() {

    }

    @Override
    public void onClick(final View v) {
        // Clicks that isClickAllowed rejects for this view id, given 800, are dropped before any
        // handling.
        int id = v.getId();
        if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(id, 800))
            return;

        if (id == R.id.vip_tip) {
            Object tag = v.getTag(R.id.style_click_wrap_data);
            // The tag is only set when a detailed description exists, so the instanceof check also
            // skips an icon that never got text.
            if (tag instanceof String) {
                PopupWindowHelper.show(v, 0, 0, 0, true, new PopupWindowHelper.PopWindowCreator() {
                    @Override
                    public void onCreated(PopupWindow popupWindow) {

                    }

                    @Override
                    public PopupWindow create(@NonNull Context context) {
                        // The popup receives the day-mode flag read at the moment it is created.
                        return new ArrowMessagePopupWindow(context, (String) tag, SettingContent.getInstance().isDayMode());
                    }
                });
            }
        } else if (!StringUtil.isEmpty(data.ndAction)) {
            // Any other click, which here means the root view, sends ndAction to the handler as a
            // type 5 HalfScreenAction.
            HalfScreenAction action = new HalfScreenAction(0);
            action.ndAction = data.ndAction;
            action.type = 5;
            actionHandler.handleActionClick(action);
        }
    }

    public ChapterPayVipPreviewAbsViewHolder(ViewStub viewStub, int flag) {
        super(viewStub, 0);
    }
}
