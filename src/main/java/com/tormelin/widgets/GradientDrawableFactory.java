package com.tormelin.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded solid backgrounds with an optional stroke.
 */
public class GradientDrawableFactory {
    public static GradientDrawable createDrawable(Context context, int color, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
