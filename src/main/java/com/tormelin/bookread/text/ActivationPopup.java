/*
 * Shows a centered popup, built from the popup_advertise_cold_complete layout, that tells the
 * reader how much activation time is left and offers one action button. The constructor pulls the
 * first integer out of the activity info text, formats it into the hint and wires the button.
 * ActivationViewHolder.bind resolves the views and styles them for day or night mode. Pressing the
 * button closes the popup and opens the showactivityalert action.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.view.ViewStyleUtils;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.graphics.ColorUtils;
import com.tormelin.common.view.DrawableUtil;
import com.tormelin.frame.Utils;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.resources.ResourceUtils;

public class ActivationPopup extends CenterPopupWindow<ActivationPopup.ActivationViewHolder> {
    public ActivationPopup(Activity activity, ProtocolData.ReadPageActivityInfo activityInfo) {
        super(activity, null);

        ActivationViewHolder viewHolder = getViewHolder();

        // With no activity info, the hint keeps the layout's own text and the action button gets
        // no click listener.
        if (null == activityInfo) {
            return;
        }

        String time = "";
        try {
            // Takes the first run of digits, with an optional leading minus: for info "left 30
            // min" time becomes "30", and for "-5 days" it becomes "-5". When there are no digits,
            // time stays empty and the template is formatted with an empty string.
            Pattern pattern = Pattern.compile("-?\\d+");
            Matcher m = pattern.matcher(activityInfo.info);
            if (m.find()) {
                time = activityInfo.info.substring(m.start(), m.end());
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
        }

        String tips = ResourceUtils.getString(R.string.activation_timefinish);
        viewHolder.hintText.setText(ViewStyleUtils.highlightText(activity, String.format(tips, time), ResourceUtils.getColor(R.color.uniform_text_new), false, false, 0));

        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A click that isClickAllowed refuses for this view's hash within 1000 is still
                // tracked, but it neither dismisses the popup nor opens anything.
                if(!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Dismisses first, then dispatches showactivityalert with an empty parameter and
                // no callback.
                dismiss();
                ActionDispatcher.open(activity, ActionEntity.build("showactivityalert", ""), null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.popup_advertise_cold_complete, null);
    }

    @Override
    public ActivationViewHolder createViewHolder() {
        return new ActivationViewHolder();
    }

    @Override
    public int getAlpha() {
        return 0;
    }

    public static class ActivationViewHolder implements AbsPopupWindow.ViewHolder {
        public ImageView iconView;
        public TextView hintText;
        public TextView actionButton;
        public View rootView;

        @Override
        public void bind(View contentView) {
            iconView = contentView.findViewById(R.id.icon);
            rootView = contentView.findViewById(R.id.root);
            hintText = contentView.findViewById(R.id.hint);
            actionButton = contentView.findViewById(R.id.action);

            // Day mode is read once in bind, and nothing here restyles the views if the setting
            // changes while the popup is open.
            boolean isLightTheme = com.tormelin.setting.SettingContent.getInstance().isDayMode();

            ViewStyleUtils.styleActionButton(actionButton, isLightTheme, Utils.dpToPx(14.0f));

            // Night mode dims the icon to half opacity and the hint to 0.87.
            iconView.setAlpha(isLightTheme ? 1.0f : 0.5f);
            hintText.setAlpha(isLightTheme ? 1.0f : 0.87f);

            // Day mode uses black with alpha (int)(0.8f * 255) = 204, and night mode uses an
            // opaque dark grey. Both get 8 dp corners.
            rootView.setBackground(DrawableUtil.createRoundDrawable(contentView.getContext(), isLightTheme ? ColorUtils.setAlphaComponent(Color.parseColor("#000000"), (int) (0.8f * 255)) : Color.parseColor("#FF3B3B3B"),
                    0, 0, Utils.dpToPx(ApplicationInit.appContext, 8.0f)));
        }
    }
}
