package com.tormelin.common.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Serial background work on the start-up looper thread.
 */
public class ExecutorHelper {
    private static Handler handler;

    /** Must run on a thread with a prepared Looper. */
    public static synchronized void init() {
        handler = new Handler(Looper.myLooper());
    }

    public static synchronized boolean post(Runnable r) {
        return handler != null && handler.post(r);
    }
}
