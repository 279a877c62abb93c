package com.tormelin.frame.window;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * A popup that rises from the bottom of the anchor's window (the activity's when there is none).
 */
public abstract class DownUpPopupWindow<VH extends AbsPopupWindow.ViewHolder> extends AbsPopupWindow<VH> {

    public DownUpPopupWindow(Context context, View anchor) {
        super(context, anchor);
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    @Override
    public void show() {
        View parent = anchor;
        if (parent == null && mContext instanceof Activity) {
            parent = ((Activity) mContext).getWindow().getDecorView();
        }
        if (parent != null) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
