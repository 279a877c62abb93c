package crash;

import android.util.Log;

import com.tormelin.analytics.AnalyticsSa;

/**
 * The app's one error reporter: report() sends a caught throwable (or a message) to analytics,
 * log() writes it to the device log only.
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

    public static void report(String message, Throwable t) {
        Log.e(TAG, message == null ? "caught" : message, t);
        if (t != null) {
            AnalyticsSa.reportException(t);
        } else {
            AnalyticsSa.reportError(message, null, 0, TAG);
        }
    }

    public static void log(Throwable t) {
        Log.w(TAG, Log.getStackTraceString(t));
    }
}
