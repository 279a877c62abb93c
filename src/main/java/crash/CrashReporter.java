package crash;

import android.util.Log;

/**
 * The app's one error reporter: report() sends a caught throwable (or a message) to the error
 * log, log() writes it to the device log only.
 */
public final class CrashReporter {
    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void report(Throwable t) {
        report(null, t);
    }

    public static void report(String message) {
        report(message, null);
    }

    // To the device log until com.tormelin.analytics.AnalyticsSa (reportException) is in the build.
    public static void report(String message, Throwable t) {
        Log.e(TAG, message == null ? "caught" : message, t);
    }

    public static void log(Throwable t) {
        Log.w(TAG, Log.getStackTraceString(t));
    }
}
