package com.tormelin.common

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

/** Day/night look of a view built for day: at night the whole view is drawn dimmed. */
object NightModeUtil {
    @JvmStatic
    fun applyTheme(view: View, dayMode: Boolean) {
        if (dayMode) {
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        } else {
            val dim = ColorMatrix().apply { setScale(0.6f, 0.6f, 0.6f, 1f) }
            view.setLayerType(View.LAYER_TYPE_HARDWARE, Paint().apply { colorFilter = ColorMatrixColorFilter(dim) })
        }
    }
}
