package com.tormelin.common;

import android.content.Context;

public class CommonConstants {
    /** The broadcast action CommonReceiver listens to. */
    public static String getAction(Context context) {
        return context.getPackageName() + ".action.COMMON";
    }
}
