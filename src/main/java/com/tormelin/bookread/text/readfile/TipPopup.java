/*
 * Builds a rounded bubble that holds the anchor's content description and shows it in a popup
 * window under the anchor. setDirection can then move a showing bubble above or below the anchor,
 * and hide dismisses it. The bubble is shown only when the description is non-empty and the anchor
 * is attached to a window, but show returns the object either way.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small coloured bubble pointing at a view, with the view's description as its text; above the
 * view (direction 0) or below it (1).
 */
public class TipPopup {
    private final PopupWindow window;
    private final View anchor;
    private final int offset;

    private TipPopup(View anchor, int color, int offset) {
        this.anchor = anchor;
        this.offset = offset;
        TextView text = new TextView(anchor.getContext());
        text.setText(anchor.getContentDescription());
        text.setTextColor(Color.WHITE);
        // offset drives both the padding (full at the sides, half at top and bottom) and the
        // corner radius. For example, offset 20 gives padding 20/10 and a radius of 20.
        text.setPadding(offset, offset / 2, offset, offset / 2);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        bubble.setCornerRadius(offset);
        text.setBackground(bubble);
        window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static TipPopup show(View anchor, int arrowColor, int offset) {
        TipPopup popup = new TipPopup(anchor, arrowColor, offset);
        // Without a window token the anchor is not attached, so nothing is shown and isShowing
        // stays false.
        if (!TextUtils.isEmpty(anchor.getContentDescription()) && anchor.getWindowToken() != null) {
            popup.window.showAsDropDown(anchor, 0, offset, Gravity.START);
        }
        return popup;
    }

    /** 0: above the view, 1: below it. */
    public void setDirection(int direction) {
        // Only a bubble that is showing is moved; the direction is not stored for a later show.
        if (window.isShowing()) {
            // Drop-down y is measured from the anchor's bottom. Subtracting the anchor's height,
            // the bubble's height and offset lifts the bubble to offset above the view, while
            // below keeps it offset under the bottom. The -1 sizes keep the current width and
            // height.
            int y = direction == 0 ? -anchor.getHeight() - window.getContentView().getHeight() - offset : offset;
            window.update(anchor, 0, y, -1, -1);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void hide() {
        window.dismiss();
    }
}
