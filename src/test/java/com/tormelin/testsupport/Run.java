/*
 * Polls a condition, running the paused main looper between checks, and throws an AssertionError
 * once the real-time timeout has passed.
 */
package com.tormelin.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's background threads and the paused main looper run until a condition holds.
 */
public final class Run {
    private Run() {
    }

    public static void until(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // If the condition already holds, the method returns without running the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            // idleFor also moves the shadow clock, so delayed posts and throttles advance by 50 ms
            // on each pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
