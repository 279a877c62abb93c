package com.tormelin.frame.window;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * A popup shown in the middle of the anchor, or of the activity's window when there is none.
 */
public abstract class CenterPopupWindow<VH extends AbsPopupWindow.ViewHolder> extends AbsPopupWindow<VH> {

    public CenterPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    public void show() {
        View parent = anchor;
        if (parent == null && mContext instanceof Activity) {
            parent = ((Activity) mContext).getWindow().getDecorView();
        }
        if (parent != null) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}
