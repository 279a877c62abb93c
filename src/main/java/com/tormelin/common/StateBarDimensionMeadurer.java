/*
 * Reads the status bar height in pixels, first from the top of the window's visible display frame
 * and then from the platform dimension resource.
 */
package com.tormelin.common;

import android.app.Activity;
import android.graphics.Rect;

/** Height of the status bar over an activity's window. */
public class StateBarDimensionMeadurer {
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // A frame top of 0 gives no height, so the system dimen is read instead; 0 is returned
        // when that is missing as well.
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
