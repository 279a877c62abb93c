package com.tormelin.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

/**
 * Short toasts from any thread; an empty message shows nothing.
 */
public class ToastHelper {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationInit.appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(ApplicationInit.appContext.getString(resId));
    }

    /** The failed request's code, as the network layer words it. */
    public static void showErrorCode(int errorCode) {
        showToast(ApplicationInit.appContext.getString(R.string.net_request_failed, errorCode));
    }
}
