package com.tormelin.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable

/** Backgrounds built in code. */
object ViewStyleUtils {
    /** A button's background: a rounded rectangle (radius px), solid or for a gradient (colors set later). */
    @JvmStatic
    fun createDefaultButtonBg(context: Context?, rounded: Boolean, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = if (rounded) radius.toFloat() else 0f
        }
}
