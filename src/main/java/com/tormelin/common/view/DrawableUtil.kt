package com.tormelin.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable

/** Drawables built in code. */
object DrawableUtil {
    @JvmStatic
    fun createGradientDrawable(context: Context?, colors: IntArray, orientation: GradientDrawable.Orientation): GradientDrawable =
        GradientDrawable(orientation, colors)

    /** A gradient with a stroke (width px, colour) and corner radius (px). */
    @JvmStatic
    fun createGradientDrawable(
        context: Context?, colors: IntArray, orientation: GradientDrawable.Orientation,
        strokeWidth: Int, strokeColor: Int, radius: Int
    ): GradientDrawable = createGradientDrawable(context, colors, orientation).apply {
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        cornerRadius = radius.toFloat()
    }
}
