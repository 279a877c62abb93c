package com.tormelin.common;

import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.FrameConst;

/**
 * Short toasts from any thread; an empty message shows nothing.
 */
public class ToastHelper {
    public static void showToast(final String message) {
        if (StringUtil.isEmpty(message)) {
            return;
        }
        FrameConst.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationInit.appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        showToast(ApplicationInit.appContext.getString(resId));
    }
}
