package com.tormelin.common;

import android.app.Activity;

/**
 * Goes back to a page of the home screen, as {@link NavigationHelper} does.
 */
public class AppUtil {

    public static void gotoShelf(Activity activity) {
        NavigationHelper.toBookShelf(activity);
    }
}
