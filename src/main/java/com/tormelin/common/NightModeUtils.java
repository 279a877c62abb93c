package com.tormelin.common;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/** Night mode for a view tree drawn in day colours: it is drawn dimmed through a layer. */
public class NightModeUtils {
    private static final float NIGHT_BRIGHTNESS = 0.5f;

    public static void applyNightMode(View view, boolean night) {
        if (view == null) {
            return;
        }
        if (!night) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        ColorMatrix dim = new ColorMatrix();
        dim.setScale(NIGHT_BRIGHTNESS, NIGHT_BRIGHTNESS, NIGHT_BRIGHTNESS, 1f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(dim));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
