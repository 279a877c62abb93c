package scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the looper of the thread that started it (a pool thread at start-up).
 */
public class Scheduler {
    private static Handler handler;

    /** Must run on a thread with a prepared Looper. */
    public static synchronized void start() {
        handler = new Handler(Looper.myLooper());
    }

    public static synchronized boolean post(Runnable r, long delayMillis) {
        return handler != null && handler.postDelayed(r, delayMillis);
    }
}
