package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.home.Changdu;

/**
 * Goes back to the home screen on one of its pages (extra EXTRA_TAB).
 */
public class AppUtil {
    public static final String EXTRA_TAB = "home_tab";
    public static final String TAB_SHELF = "shelf";

    public static void gotoShelf(Activity activity) {
        Intent intent = new Intent(activity, Changdu.class);
        intent.putExtra(EXTRA_TAB, TAB_SHELF);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
