package com.tormelin.common;

import android.graphics.Bitmap;

/** Bitmap chores. */
public final class BitmapHelper {
    private BitmapHelper() {
    }

    /** Frees the bitmap's pixels (null or already recycled: nothing). */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
