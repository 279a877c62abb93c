package com.tormelin.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded-rectangle backgrounds: a fill colour or a gradient, an optional stroke, a corner radius
 * (sizes in px).
 */
public class GradientDrawableFactory {

    public static GradientDrawable createDrawable(Context context, int fillColor, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation,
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

    /** normal, or selected when the view is selected. */
    public static android.graphics.drawable.StateListDrawable createStateList(android.graphics.drawable.Drawable normal,
            android.graphics.drawable.Drawable selected) {
        android.graphics.drawable.StateListDrawable list = new android.graphics.drawable.StateListDrawable();
        list.addState(new int[]{android.R.attr.state_selected}, selected);
        list.addState(new int[]{}, normal);
        return list;
    }
}
