/*
 * Shows a view or makes it GONE, freeing its layout space; a null view is ignored.
 */
package com.tormelin;

import android.view.View;

/** View helpers: visibility by condition. */
public class ViewUtils {

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
