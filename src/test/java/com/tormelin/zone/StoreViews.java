package com.tormelin.zone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Test support: finds shown views by their text.
 */
public final class StoreViews {
    private StoreViews() {
    }

    /** The shown TextView whose text is exactly text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
