/*
 * Builds GradientDrawable backgrounds (a gradient or a solid fill, with an optional stroke and
 * rounded corners), tints a drawable, and makes enabled/disabled selectors and colour lists. The
 * stroked gradient and the per-corner round drawable start from the simpler overloads and then
 * adjust the result. No state is kept between calls.
 */
package com.tormelin.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.graphics.drawable.DrawableCompat

/** Drawables built in code. */
object DrawableUtil {
    /**
     * A gradient across the colours in the given orientation, with no stroke and square corners.
     */
    @JvmStatic
    fun createGradientDrawable(context: Context?, colors: IntArray, orientation: GradientDrawable.Orientation): GradientDrawable =
        GradientDrawable(orientation, colors)

    /** A gradient with a stroke (width px, colour) and corner radius (px). */
    @JvmStatic
    fun createGradientDrawable(
        context: Context?, colors: IntArray, orientation: GradientDrawable.Orientation,
        strokeWidth: Int, strokeColor: Int, radius: Int
    ): GradientDrawable = createGradientDrawable(context, colors, orientation).apply {
        // A width of 0 or less adds no stroke, so strokeColor is then ignored.
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        cornerRadius = radius.toFloat()
    }

    /**
     * A solid fill of color; as in the gradient overload, the stroke comes only with a positive
     * width, and a radius of 0 gives square corners.
     */
    @JvmStatic
    fun createRoundDrawable(context: Context?, color: Int, strokeWidth: Int, strokeColor: Int, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
            cornerRadius = radius.toFloat()
        }

    /** Radii as 8 values: x/y of the top-left, top-right, bottom-right and bottom-left corners. */
    @JvmStatic
    fun createRoundDrawable(context: Context?, color: Int, strokeWidth: Int, strokeColor: Int, radii: FloatArray): GradientDrawable =
        createRoundDrawable(context, color, strokeWidth, strokeColor, 0).apply { cornerRadii = radii }

    /**
     * Returns the tinted wrapper, which can be a different object from the drawable passed in, so
     * callers must use the return value; null gives null.
     */
    @JvmStatic
    fun tintDrawable(color: Int, drawable: Drawable?): Drawable? {
        drawable ?: return null
        // mutate() comes first so the tint stays on this drawable and does not spread to others
        // that share its state.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    /** disabled when the view is not enabled, enabled otherwise. */
    @JvmStatic
    fun createSelector(disabled: Drawable, enabled: Drawable): StateListDrawable = StateListDrawable().apply {
        // StateListDrawable uses the first state set that matches, so the disabled entry must come
        // before the empty set, which matches every state.
        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        addState(intArrayOf(), enabled)
    }

    /**
     * The same order rule applies here: the disabled colour is listed first, and the empty set
     * catches every other state for the enabled colour.
     */
    @JvmStatic
    fun createColorStateList(disabled: Int, enabled: Int): ColorStateList =
        ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(disabled, enabled))
}
