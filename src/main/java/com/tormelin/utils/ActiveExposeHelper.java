package com.tormelin.utils;

import android.os.SystemClock;
import android.view.View;

import com.tormelin.netprotocol.data.ActiveData;
import com.tormelin.widgets.CustomCountDowView;

/** The countdown of an item's time-limited activity, and the activity's exposure. */
public class ActiveExposeHelper {

    /** Counts down to the activity's end (localActEndTime, wall-clock ms); hidden without one. */
    public static void bindCountDown(ActiveData active, CustomCountDowView view) {
        if (view == null) {
            return;
        }
        long left = active == null ? 0 : active.localActEndTime - System.currentTimeMillis();
        if (left <= 0) {
            view.reset();
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.start(left);
    }

    /** The activity seen: its countdown runs on toward its end. */
    public static void expose(ActiveData active, CustomCountDowView view) {
        if (active == null || view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getRemainTime() > 0) {
            view.restart();
        }
    }
}
