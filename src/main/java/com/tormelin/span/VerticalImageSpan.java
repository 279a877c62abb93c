/*
 * Gives a drawable its intrinsic bounds once and reports that width as the span's width. getSize
 * widens the line's metrics so a taller drawable fits. draw then centres the drawable on the same
 * point, halfway between the paint's ascent and descent.
 */
package com.tormelin.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/** A drawable drawn in place of its text range, centred on the line's text vertically. */
public class VerticalImageSpan extends ReplacementSpan {
    private final Drawable drawable;

    public VerticalImageSpan(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            int height = drawable.getBounds().height();
            // For example, with ascent -28, descent 7 and height 40: center = 7 - 17 = -10, ascent
            // = min(-28, -30) = -30, and descent = max(7, 10) = 10.
            int center = font.descent - (font.descent - font.ascent) / 2;
            fm.ascent = Math.min(font.ascent, center - height / 2);
            fm.descent = Math.max(font.descent, center + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return drawable.getBounds().width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        // The same centre as in getSize, but measured from the baseline y. With the numbers above,
        // the drawable's top lands at y - 30.
        int center = y + font.descent - (font.descent - font.ascent) / 2;
        canvas.save();
        canvas.translate(x, center - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
