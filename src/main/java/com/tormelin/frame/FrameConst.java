package com.tormelin.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The frame's application context, main-thread handler and background executor.
 */
public class FrameConst {
    public static boolean DEBUG = false;
    public static Context appContext;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Runs r on the main thread unless the activity is gone. */
    public static void runOnUiThread(final Activity activity, final Runnable r) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /** Runs r off the main thread. */
    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /** Runs r on the main thread after delayMillis, unless the activity is gone by then. */
    public static void executeDelayed(final Activity activity, final Runnable r, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                r.run();
            }
        }, delayMillis);
    }

    /** Runs r now when on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** The distribution id sent with style-page requests that leave "sendid" empty; none by default. */
    public static String sendId;

    /**
     * Runs r on the main thread through the view's queue, or the app's when there is no view. Off the
     * main thread View.post can find the view not yet attached and put r in a queue that the attach
     * has just run, where r never runs; so the view's queue is reached from the main thread.
     */
    public static void post(final android.view.View view, final Runnable r) {
        if (view != null && !Utils.isMainThread()) {
            mainHandler.post(() -> post(view, r));
            return;
        }
        if (view == null || !view.post(r)) {
            mainHandler.post(r);
        }
    }

    public static void runOnMainThread(android.view.View view, Runnable r) {
        if (Utils.isMainThread()) {
            r.run();
        } else {
            post(view, r);
        }
    }
}
