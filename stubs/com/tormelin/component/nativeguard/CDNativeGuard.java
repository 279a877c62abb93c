// Stand-in for the app's native crash guard (a native library, not served): it would install
// signal handlers for the given signal numbers and call back with the native stack. A JVM has no
// native signals to catch, so the stand-in only keeps the signals and the callback.
package com.tormelin.component.nativeguard;

import android.app.Application;

public final class CDNativeGuard {
    /** Told when a guarded native signal is raised, with its stack as a Throwable. */
    public interface SignalCallback {
        void onSignal(Throwable stack);
    }

    private static int[] signals;
    private static SignalCallback callback;

    private CDNativeGuard() {
    }

    public static void init(int[] guardSignals, Application app, SignalCallback signalCallback) {
        signals = guardSignals.clone();
        callback = signalCallback;
    }
}
