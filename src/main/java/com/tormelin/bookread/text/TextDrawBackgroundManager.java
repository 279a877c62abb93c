/*
 * One shared instance paints the page background in the colour the current setting gives and can
 * outline a text area. setSize only records the size for getWidth and getHeight, and neither
 * drawing method reads it.
 */
package com.tormelin.bookread.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.text.textpanel.TypesetConfig;
import com.tormelin.setting.SettingContent;

/** Paints the reading background (the colour of the current day or night mode). */
public class TextDrawBackgroundManager {
    private static final TextDrawBackgroundManager INSTANCE = new TextDrawBackgroundManager();
    private final Paint paint = new Paint();
    private int width;
    private int height;

    public static TextDrawBackgroundManager getInstance() {
        return INSTANCE;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void drawBackground(Canvas canvas) {
        // drawColor fills the canvas's whole clip, so no size is needed here.
        canvas.drawColor(SettingContent.getInstance().getBackgroundColor());
    }

    /** Frames the rect with the text-area border, when one is set. */
    public void drawArea(Canvas canvas, Rect rect) {
        // A border of zero or less, or no rect, draws nothing. The shared paint's style, width and
        // colour are set again on each call.
        if (TypesetConfig.textAreaBorder <= 0 || rect == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypesetConfig.textAreaBorder);
        paint.setColor(SettingContent.getInstance().getTitleLineColor());
        canvas.drawRect(rect, paint);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
