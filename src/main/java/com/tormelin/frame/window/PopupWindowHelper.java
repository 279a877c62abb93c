package com.tormelin.frame.window;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.tormelin.AndroidCompatUtils;

/** Shows a popup made on demand under an anchor, unless the anchor's screen is going away. */
public class PopupWindowHelper {

    public interface PopWindowCreator {
        PopupWindow create(@NonNull Context context);

        /** The popup was made (before it shows). */
        void onCreated(PopupWindow popupWindow);
    }

    /**
     * Makes the popup and shows it below the anchor moved by x and y (px), with the gravity;
     * dismissOnOutside: a tap outside closes it. Null when the anchor's activity is finishing.
     */
    public static PopupWindow show(View anchor, int x, int y, int gravity, boolean dismissOnOutside, PopWindowCreator creator) {
        Activity activity = AndroidCompatUtils.findActivity(anchor);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        PopupWindow popup = creator.create(activity);
        popup.setOutsideTouchable(dismissOnOutside);
        creator.onCreated(popup);
        popup.showAsDropDown(anchor, x, y, gravity);
        return popup;
    }
}
