package com.tormelin.common;

import android.view.View;

/**
 * Shows a view in day or night mode: at night it is dimmed, as the store's other night views are.
 */
public class ViewModeWorker {
    public static final float NIGHT_ALPHA = 0.87f;

    public static void setViewMode(View view, boolean dayMode) {
        if (view != null) {
            view.setAlpha(dayMode ? 1f : NIGHT_ALPHA);
        }
    }
}
