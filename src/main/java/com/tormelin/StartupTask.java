package com.tormelin;

import android.content.Context;

/**
 * The last start-up step of the main process.
 */
public class StartupTask {
    public static void run(Context context) {
        ProcessHelper.init();
    }
}
