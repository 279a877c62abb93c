/*
 * Preview holder variant that runs the base setup, then puts its own gradient on the root view and
 * handles night mode itself. In day mode it clears any foreground. In night mode it lays a
 * color_night_mask overlay over the content, so the whole card is dimmed rather than recoloured
 * view by view.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.ViewModeWorker;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.frame.Utils;
import com.tormelin.setting.SettingContent;
import com.tormelin.widgets.GradientDrawableFactory;

public class ChapterPayVipPreviewDViewHolder extends ChapterPayVipPreviewAbsViewHolder {

    public ChapterPayVipPreviewDViewHolder(ViewStub viewStub) {
        super(viewStub, 0);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        {
            GradientDrawable drawable = GradientDrawableFactory.createGradient(rootView.getContext(),
                new int[]{Color.parseColor("#A6fff0db"), Color.parseColor("#A6ffe9ce")}
                , GradientDrawable.Orientation.BR_TL, 0, 0, Utils.dpToPx(9f)
            );
            ViewCompat.setBackground(rootView, drawable);
        }
        // Night mode is applied again because the background was replaced after the base class had
        // already styled the view.
        updateNightMode();
    }

    @Override
    public void applyNightMode() {
        // Returns early while contentView is null.
        if (contentView == null) {
            return;
        }
        boolean isDayMode = SettingContent.getInstance().isDayMode();
        Context context = contentView.getContext();
        ViewModeWorker.setViewMode(contentView, isDayMode);
        if (isDayMode) {
            contentView.setForeground(null);
        } else {
            int mask = ResourceUtils.getColor(R.color.color_night_mask);
            // The overlay is built with the same 9dp value that the background gradient uses.
            contentView.setForeground(GradientDrawableFactory.createDrawable(context, mask, 0, 0, Utils.dpToPx(9f)));
        }
    }

    public ChapterPayVipPreviewDViewHolder(ViewStub viewStub, int flag) {
        super(viewStub, 0);
    }
}
