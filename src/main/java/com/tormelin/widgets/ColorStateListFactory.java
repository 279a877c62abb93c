package com.tormelin.widgets;

import android.graphics.Color;

/**
 * Colour helpers for state lists and tints.
 */
public class ColorStateListFactory {
    /** The colour with its alpha scaled by alpha (0..1). */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** normal, or selected when the view is selected. */
    public static android.content.res.ColorStateList create(int normal, int selected) {
        return new android.content.res.ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selected, normal});
    }
}
