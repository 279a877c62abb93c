package com.tormelin.widgets

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text painted with a horizontal colour gradient across its width. */
class GradientTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var colors: IntArray? = null
    private var positions: FloatArray? = null

    /** positions: where each colour sits (0..1), or null for even spacing. */
    fun setTextColors(colors: IntArray, positions: FloatArray?) {
        this.colors = colors
        this.positions = positions
        applyShader(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyShader(w)
    }

    private fun applyShader(width: Int) {
        val c = colors ?: return
        if (width <= 0) return
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, c, positions, Shader.TileMode.CLAMP)
        invalidate()
    }
}
