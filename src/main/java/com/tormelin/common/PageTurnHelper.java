package com.tormelin.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewConfiguration;

/** The page's place in the reading view and the touch distances page turning uses. */
public class PageTurnHelper {
    /** Moves shorter than this are taps. */
    public static int touchSlop = 16;
    /** A horizontal move longer than this is a swipe. */
    public static int touchThreshold = 48;
    private static final Rect contentRect = new Rect();
    private static final Rect margin = new Rect();

    public static void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchThreshold = touchSlop * 3;
    }

    public static void setSize(int width, int height) {
        contentRect.set(margin.left, margin.top, width - margin.right, height - margin.bottom);
    }

    /** Where pages are drawn, in view coordinates. */
    public static Rect getContentRect() {
        return contentRect;
    }

    /** Room left around the page inside the view. */
    public static Rect getMargin() {
        return margin;
    }
}
