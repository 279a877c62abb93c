package com.tormelin.utilfile.view;

import android.view.View;

/** View helpers. */
public class ViewUtils {
    /** VISIBLE or GONE (a null view is left alone). */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
