package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A paragraph that lays itself out on a page and draws itself. */
public interface ILayout {
    /** Lays the lines out from y = yLimit and returns the y below them. */
    float layoutLines(float xLimit, float yLimit, int pageid);

    float getHeightOffset();

    void draw(Canvas canvas, Paint paint);
}
