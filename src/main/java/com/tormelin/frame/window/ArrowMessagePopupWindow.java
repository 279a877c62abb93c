package com.tormelin.frame.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.frame.Utils;

/**
 * A message shown under an anchor (e.g. the rules of an offer), in the day or night style; taps
 * outside close it. alpha: the background's opacity (0 keeps the default).
 */
public class ArrowMessagePopupWindow extends PopupWindow {
    private final TextView messageView;
    private int arrowOffset;

    public ArrowMessagePopupWindow(Context context, String message, boolean dayMode) {
        super(context);
        messageView = new TextView(context);
        int pad = Utils.dpToPx(context, 12);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setText(message);
        messageView.setTextColor(dayMode ? Color.parseColor("#333333") : Color.parseColor("#cccccc"));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(dayMode ? Color.WHITE : Color.parseColor("#2b2b2b"));
        bg.setCornerRadius(Utils.dpToPx(context, 8));
        messageView.setBackground(bg);
        setContentView(messageView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    /** The background's opacity, 0..1 (0: left as it is). */
    public void setAlpha(float alpha) {
        if (alpha > 0) {
            messageView.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    /** How far from the anchor's start the message points (px). */
    public void setArrowOffset(int offset) {
        arrowOffset = offset;
    }

    /** Shows the message below the anchor, moved by x and y (px). */
    public void show(View anchor, int x, int y) {
        showAsDropDown(anchor, x - arrowOffset, y);
    }
}
