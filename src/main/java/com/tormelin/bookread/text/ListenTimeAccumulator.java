/*
 * Adds up elapsed time over start/stop pairs. A start while already running and a stop while
 * stopped are both ignored, since startedAt is zero only when stopped; release ends any running
 * span.
 */
package com.tormelin.bookread.text;

import android.os.SystemClock;

/** Adds up the time this reader spent speaking the book. */
public class ListenTimeAccumulator {
    private long startedAt;
    private long total;

    public void start() {
        if (startedAt == 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startedAt != 0) {
            total += SystemClock.elapsedRealtime() - startedAt;
            startedAt = 0;
        }
    }

    public void release() {
        stop();
    }
}
