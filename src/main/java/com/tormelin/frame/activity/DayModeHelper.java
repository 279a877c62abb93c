/*
 * Decides between day and dark mode for an activity, or for a view's host activity. Only
 * activities implementing DarkModeAvailable can report dark mode; every other activity counts as
 * day mode.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.view.View;

import com.tormelin.AndroidCompatUtils;

public class DayModeHelper {
    public static boolean isDayMode(Activity activity) {
        if (activity instanceof DarkModeAvailable) {
            return !((DarkModeAvailable) activity).isDarkMode();
        } else {
            return true;
        }
    }

    public static boolean isViewDayMode(View view) {
        Activity context = AndroidCompatUtils.findActivity(view);
        return DayModeHelper.isDayMode(context);
    }

}
