// Stand-in for the Tencent Matrix fork's MatrixHandlerThread (not served in this form): started
// HandlerThreads, one kept per name (rebuilt if it died) or a new one on each call, a default
// Handler on a shared thread, and one on the main thread.
package com.tencent.matrix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

public final class MatrixHandlerThread {
    private static final Map<String, HandlerThread> THREADS = new HashMap<>();
    private static Handler defaultHandler;
    private static Handler mainHandler;

    private MatrixHandlerThread() {
    }

    public static synchronized Handler getDefaultHandler() {
        HandlerThread thread = getHandlerThread("default_matrix_thread");
        if (defaultHandler == null || defaultHandler.getLooper() != thread.getLooper()) {
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }

    /** The started thread of this name, the same one on each call while it is alive. */
    public static synchronized HandlerThread getHandlerThread(String name) {
        HandlerThread thread = THREADS.get(name);
        if (thread == null || !thread.isAlive()) {
            thread = getNewHandlerThread(name, Process.THREAD_PRIORITY_DEFAULT);
            THREADS.put(name, thread);
        }
        return thread;
    }

    /** A new started thread; priority is an android.os.Process thread priority. */
    public static HandlerThread getNewHandlerThread(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return thread;
    }

    public static synchronized Handler getDefaultMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
