// Stand-in for the Tencent Matrix fork's MatrixLog (not served in this form): writes to
// android.util.Log. The message is a format only when args are given; a Throwable as the last arg
// is logged with its stack trace.
package com.tencent.matrix.util;

import android.util.Log;

public final class MatrixLog {
    private MatrixLog() {
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwable(args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), throwable(args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    private static Throwable throwable(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
