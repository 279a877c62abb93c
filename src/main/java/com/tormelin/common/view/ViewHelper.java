package com.tormelin.common.view;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tormelin.R;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.widgets.GradientDrawableFactory;

/**
 * View styling shared by the screens.
 */
public class ViewHelper {
    /**
     * Gives a button the app's rounded background (radius in px): the left-to-right button
     * gradient, or the plain button colour when gradient is false.
     */
    public static void applyRoundStyle(View view, boolean gradient, int radius) {
        int left = ResourceUtils.getColor(R.color.bg_btn_left);
        int right = ResourceUtils.getColor(R.color.bg_btn_right);
        view.setBackground(gradient
                ? GradientDrawableFactory.createGradient(view.getContext(), new int[]{left, right}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, radius)
                : GradientDrawableFactory.createDrawable(view.getContext(), left, 0, 0, radius));
    }
}
