/*
 * Draws the watermark words in lines down the page, centred across the width given to setSize,
 * with the colour's alpha replaced by 24 of 255.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws a chapter's watermark words faintly across the page. */
public class WaterMarkPaintHelper {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String words;
    private int width;
    private int height;

    public WaterMarkPaintHelper(String words, int color, float textSize) {
        this.words = words;
        paint.setColor(color);
        paint.setAlpha(24);
        paint.setTextSize(textSize);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn until setSize gives a positive width, and a zero height leaves the loop
        // without a line.
        if (words == null || words.isEmpty() || width <= 0) {
            return;
        }
        // With text size 20 the step is 120, so a 400-pixel-high page gets lines at 120, 240 and
        // 360.
        float step = paint.getTextSize() * 6;
        for (float y = step; y < height; y += step) {
            canvas.drawText(words, (width - paint.measureText(words)) / 2, y, paint);
        }
    }
}
