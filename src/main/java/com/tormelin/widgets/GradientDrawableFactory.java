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

    /** A gradient of colors in the orientation, with an optional stroke and corner radius. */
    public static GradientDrawable create(Context context, int[] colors, GradientDrawable.Orientation orientation,
                                          int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = createDrawable(context, 0, strokeColor, strokeWidth, radius);
        drawable.setOrientation(orientation);
        drawable.setColors(colors);
        return drawable;
    }

    /** A solid fill with its own radius per corner (radii: 8 values, x and y of each corner). */
    public static GradientDrawable createRoundDrawable(Context context, int color, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable drawable = createDrawable(context, color, strokeColor, strokeWidth, 0);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
