package com.tormelin.common.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image span drawn centred on the text line (shifted down by [verticalOffset] px). */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    var verticalOffset = 0

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fm = paint.fontMetricsInt
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2 + verticalOffset
        canvas.save()
        canvas.translate(x + horizontalPadding, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }

    /** Space (px) kept on each side of the image. */
    var horizontalPadding = 0

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        super.getSize(paint, text, start, end, fm) + 2 * horizontalPadding
}
