package tracking;

import android.content.Context;
import android.os.SystemClock;

/**
 * Marks when tracking started, so later events can carry the time since start-up.
 */
public class Tracker {
    private static long startTime;

    public static void start(Context context) {
        startTime = SystemClock.elapsedRealtime();
    }

    public static long sinceStart() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
