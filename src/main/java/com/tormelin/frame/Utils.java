package com.tormelin.frame;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * Frame helpers: activity state, sizes and identifiers.
 */
public class Utils {

    public static boolean isMainThread() {
        return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    }

    /** True for a null, finishing or destroyed activity. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A fresh random seed for the next session id. */
    public static String newSessionSeed() {
        return UUID.randomUUID().toString();
    }

    /** The distribution channel this build came from; "default" until the channel is read. */
    public static String getDistributor() {
        String channel = com.tormelin.ApplicationInit.channelCode;
        return channel == null || channel.isEmpty() ? "default" : channel;
    }

    /** True for a null context, or one whose activity is finishing or destroyed. */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = com.tormelin.AndroidCompatUtils.findActivity(context);
        return activity != null && isDestroyed(activity);
    }

    public static int dpToPx(float dp) {
        return dpToPx(FrameConst.appContext, dp);
    }

    public static int spToPx(float sp) {
        return Math.round(sp * FrameConst.appContext.getResources().getDisplayMetrics().scaledDensity);
    }

    /** True for a view that is gone with its activity (a null view counts as gone). */
    public static boolean isDestroyed(android.view.View view) {
        if (view == null) {
            return true;
        }
        Activity activity = com.tormelin.AndroidCompatUtils.findActivity(view);
        return activity != null && activity.isDestroyed();
    }

    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Shows the soft keyboard for view after delayMillis. */
    public static void showSoftInput(final android.view.View view, long delayMillis) {
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, delayMillis);
    }

    public static void hideSoftInput(android.view.View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
