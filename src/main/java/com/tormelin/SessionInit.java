package com.tormelin;

import android.content.Context;

/**
 * Starts the usage session: its start time.
 */
public class SessionInit {
    public static void start(Context context) {
        ApplicationInit.startTime = System.currentTimeMillis();
    }
}
