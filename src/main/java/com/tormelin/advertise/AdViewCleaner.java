package com.tormelin.advertise;

import android.view.View;
import android.view.ViewGroup;

/**
 * Empties an ad container before a new ad goes in: the ads shown there (views tagged with their
 * AdResult) are destroyed, then every view is removed.
 */
public class AdViewCleaner {
    public static void clear(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof AdResult) {
                ((AdResult) child.getTag()).destroy();
            }
        }
        group.removeAllViews();
    }
}
