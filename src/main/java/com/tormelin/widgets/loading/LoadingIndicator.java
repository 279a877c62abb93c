/*
 * A full-size overlay that stays hidden until start() shows it above its siblings and finish()
 * hides it again; isShowing() only reads that visibility.
 */
package com.tormelin.widgets.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while something loads; taps on it do nothing.
 */
public class LoadingIndicator extends FrameLayout {
    public LoadingIndicator(Context context) {
        super(context);
        // Being clickable, the overlay takes every tap, so views beneath it get none while it
        // shows.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void start() {
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void finish() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
