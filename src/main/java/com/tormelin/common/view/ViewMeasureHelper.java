package com.tormelin.common.view;

import android.view.View;

/**
 * Measures views outside a layout pass.
 */
public class ViewMeasureHelper {
    /** The width the view wants with no limit. */
    public static int measureWidth(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredWidth();
    }
}
