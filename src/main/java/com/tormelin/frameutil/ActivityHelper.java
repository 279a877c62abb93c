package com.tormelin.frameutil;

import android.app.ActivityManager;
import android.content.Context;

import com.tormelin.ApplicationInit;

/** Device facts the screens adapt to. */
public class ActivityHelper {
    /** A low-RAM device, where the reader draws less. */
    public static boolean isLowEndDevice() {
        ActivityManager manager = (ActivityManager) ApplicationInit.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }
}
