package com.tormelin.frame;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the open screens that the app's language or resources changed, so they show again in
 * them (local broadcast ACTION_REFRESH_FRAME).
 */
public class FrameHelper {
    public static final String ACTION_REFRESH_FRAME = "com.tormelin.frame.REFRESH";

    public static void refreshFrame() {
        LocalBroadcastManager.getInstance(FrameConst.appContext).sendBroadcast(new Intent(ACTION_REFRESH_FRAME));
    }
}
