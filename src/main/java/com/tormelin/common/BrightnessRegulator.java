package com.tormelin.common;

import android.app.Activity;
import android.view.WindowManager;

/** Screen brightness of a reading window. */
public class BrightnessRegulator {
    /** Gives the window back the system brightness and lets the screen sleep again. */
    public static void resumeBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().setAttributes(params);
    }
}
