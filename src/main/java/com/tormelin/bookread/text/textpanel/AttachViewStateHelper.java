package com.tormelin.bookread.text.textpanel;

import android.view.View;

/** Whether the views attached to pages are shown, for parts that show views over pages too. */
public class AttachViewStateHelper {
    private static int visibility = View.INVISIBLE;

    public static void setVisibility(int visibility) {
        AttachViewStateHelper.visibility = visibility;
    }

    public static int getVisibility() {
        return visibility;
    }
}
