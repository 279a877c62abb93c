/*
 * Each overload ends in the three-argument showToast: resource ids are resolved through the
 * application context, and the default placement is BOTTOM with no offset.
 */
package com.tormelin.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tormelin.ApplicationInit;

/** Short toasts from anywhere: shown at once on the main thread, posted to it from others. */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so a post from any thread reaches the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        showToast(ApplicationInit.appContext.getString(resId), Gravity.BOTTOM, 0);
    }

    public static void showToast(int resId, int gravity) {
        showToast(ApplicationInit.appContext.getString(resId), gravity, 0);
    }

    /** Empty text shows nothing. */
    public static void showToast(final CharSequence text, final int gravity, final int yOffset) {
        // Checked before any thread hop, so null or empty text costs nothing and no toast is made.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ApplicationInit.appContext, text, Toast.LENGTH_SHORT);
                // BOTTOM keeps the toast's own default placement, so yOffset applies only to other
                // gravities; for example, showToast(text, Gravity.TOP, 40) shows it 40 px below
                // the top.
                if (gravity != Gravity.BOTTOM) {
                    toast.setGravity(gravity, 0, yOffset);
                }
                toast.show();
            }
        };
        // Comparing loopers tells whether the caller is on the main thread: there the toast shows
        // at once, and elsewhere it runs on the next turn of the main loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void showToast(String text) {
        showToast(text, Gravity.BOTTOM, 0);
    }

    /** The failed request's code, as the network layer words it. */
    public static void showErrorCode(int errorCode) {
        // The code is passed as the format argument of the string resource.
        showToast(ApplicationInit.appContext.getString(com.tormelin.R.string.net_request_failed, errorCode));
    }
}
