package com.tormelin.shennong.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.tormelin.ApplicationInit;
import com.tormelin.shennong.common.env.ShennongEnv;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.Field;

/**
 * The app's Application, its top activity, and how late the main thread is with its next message.
 */
public final class AppInfoUtils {
    private static final String TAG = "Matrix.AppInfoUtils";
    private static Field messagesField;
    private static Field whenField;

    private AppInfoUtils() {
    }

    public static Application getApplication() {
        Context context = ShennongEnv.getContext();
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app instanceof Application ? (Application) app
                : context instanceof Application ? (Application) context : null;
    }

    public static Activity getTopActivity() {
        return ApplicationInit.getTopActivity();
    }

    /**
     * The due time of the first message in the main queue less now, in ms: negative when it is
     * overdue (the main thread has not come back to take it; -5000 is 5 s late), 0 when the queue
     * is empty or cannot be read.
     */
    public static long getBlockMessageTimeout() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            if (messagesField == null) {
                messagesField = ReflectUtils.getField(MessageQueue.class, "mMessages");
                whenField = ReflectUtils.getField(Message.class, "when");
            }
            synchronized (queue) {
                Message head = (Message) messagesField.get(queue);
                return head == null ? 0 : whenField.getLong(head) - SystemClock.uptimeMillis();
            }
        } catch (Throwable e) {
            MatrixLog.e(TAG, "getBlockMessageTimeout --> error : " + e);
            return 0;
        }
    }
}
