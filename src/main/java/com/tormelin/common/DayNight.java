package com.tormelin.common;

import android.graphics.drawable.Drawable;

import com.tormelin.resources.ResourceUtils;

/** Day/night resources by name: at night "<name>_night" when it exists, else "<name>". */
public class DayNight {
    public static Drawable getDrawable(String name, int fallbackId, boolean isDayMode) {
        int id = isDayMode ? 0 : ResourceUtils.getIdentifier(name + "_night", "drawable");
        if (id == 0) {
            id = ResourceUtils.getIdentifier(name, "drawable");
        }
        if (id == 0) {
            id = fallbackId;
        }
        return id == 0 ? null : ResourceUtils.getDrawable(id);
    }
}
