package com.tormelin.frameutil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small spinner with a message over an activity while something loads; it closes itself after
 * the timeout, if one is set, when nothing dismissed it first.
 */
public class LoadingDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutDismiss = this::dismiss;
    private final TextView message;
    private long timeoutMillis;

    public LoadingDialog(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(activity));
        message = new TextView(activity);
        message.setPadding(pad, 0, 0, 0);
        content.addView(message);
        setContentView(content);
        setCanceledOnTouchOutside(false);
    }

    /** Closes on its own this long after show (0: never). */
    public void setTimeout(long millis) {
        timeoutMillis = millis;
    }

    /** The title (0: none) and message shown beside the spinner. */
    public void setMessage(int titleId, int messageId) {
        if (titleId != 0) {
            setTitle(titleId);
        }
        message.setText(messageId);
    }

    @Override
    public void show() {
        Activity owner = getOwnerActivity();
        if (owner != null && owner.isFinishing()) {
            return;
        }
        super.show();
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutDismiss, timeoutMillis);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutDismiss);
        if (isShowing()) {
            super.dismiss();
        }
    }
}
