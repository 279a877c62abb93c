package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.tormelin.ApplicationInit;

/** Drawing pieces of the page: word elements of a line, the title box, and dp/sp sizes. */
public class PageDrawHelper {

    public static void drawBackground(Canvas canvas, Rect rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    public static float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ApplicationInit.appContext.getResources().getDisplayMetrics());
    }

    public static float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ApplicationInit.appContext.getResources().getDisplayMetrics());
    }

    /** A run of text drawn at (x, y): text[start, end). */
    public static class WordElement {
        public CharSequence text;
        public int start;
        public int end;
        public float x;
        public float y;
    }
}
