/*
 * Plain preview holder variant: it keeps the base binding and click handling, replaces the root
 * background with a two-colour gradient after base setup, and reapplies night mode so the new
 * background is styled too.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;

import androidx.core.view.ViewCompat;

import com.tormelin.frame.Utils;
import com.tormelin.widgets.GradientDrawableFactory;

public class ChapterPayVipPreviewViewHolder extends ChapterPayVipPreviewAbsViewHolder {

    public ChapterPayVipPreviewViewHolder(ViewStub viewStub) {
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

        updateNightMode();
    }

    public ChapterPayVipPreviewViewHolder(ViewStub viewStub, int flag) {
        super(viewStub, 0);
    }
}
