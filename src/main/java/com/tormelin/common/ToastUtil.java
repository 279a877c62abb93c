package com.tormelin.common;

import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.frame.FrameConst;

/**
 * Short toasts from any thread.
 */
public class ToastUtil {
    /** Shows text on the main thread; empty text shows nothing. */
    public static void showToast(final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        FrameConst.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationInit.appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
