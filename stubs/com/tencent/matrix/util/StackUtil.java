// Stand-in for the Tencent Matrix fork's StackUtil (not served in this form): stack traces as text,
// one frame a line.
package com.tencent.matrix.util;

import android.os.Looper;

public final class StackUtil {
    private StackUtil() {
    }

    public static String getMainThreadJavaStackTrace() {
        return getStack(Looper.getMainLooper().getThread().getStackTrace());
    }

    public static String getStack(StackTraceElement[] trace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : trace) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(element);
        }
        return sb.toString();
    }
}
