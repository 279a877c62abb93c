package com.tormelin.common;

import android.widget.Toast;

import com.tormelin.ApplicationInit;

/**
 * Short toasts from anywhere (the app context; posted to the main thread when called off it).
 */
public class ToastHelper {
    public static void showToast(int resId) {
        showToast(ApplicationInit.appContext.getString(resId));
    }

    /** An empty text shows nothing. */
    public static void showToast(final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        ApplicationInit.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationInit.appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
