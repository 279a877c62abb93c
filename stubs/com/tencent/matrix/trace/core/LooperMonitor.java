// Stand-in for the Tencent Matrix fork's LooperMonitor (not served in this form): sets itself as the
// main Looper's Printer (Looper.setMessageLogging) and, from the Looper's ">>>>> Dispatching to ..."
// and "<<<<< Finished to ..." lines, tells each registered ILooperListener where a message begins
// and ends, with the message's dispatch number (the same at both; nested loops are paired by a
// stack). A Printer set before it is kept and still called. Note: Robolectric's paused main looper
// dispatches without calling the Printer; a real Looper.loop() calls it.
package com.tencent.matrix.trace.core;

import android.os.Looper;
import android.util.Printer;

import com.tencent.matrix.trace.listeners.ILooperListener;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.ReflectUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LooperMonitor implements Printer {
    private static final String TAG = "Matrix.LooperMonitor";
    private static final LooperMonitor MAIN = new LooperMonitor();

    private final CopyOnWriteArrayList<ILooperListener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Long> running = new ArrayDeque<>();
    private boolean installed;
    private Printer origin;
    private long dispatchCount;

    private LooperMonitor() {
    }

    /** Adds a listener to the main Looper's monitor, installing the monitor on first use. */
    public static void register(ILooperListener listener) {
        MAIN.listeners.addIfAbsent(listener);
        MAIN.install();
    }

    private synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        Looper looper = Looper.getMainLooper();
        try {
            Field logging = ReflectUtils.getField(Looper.class, "mLogging");
            if (logging != null) {
                origin = (Printer) logging.get(looper);
            }
        } catch (Throwable e) {
            MatrixLog.w(TAG, "install --> cannot read the previous printer", e);
        }
        looper.setMessageLogging(this);
    }

    @Override
    public void println(String x) {
        if (origin != null) {
            origin.println(x);
        }
        if (x == null || x.isEmpty()) {
            return;
        }
        if (x.charAt(0) == '>') {
            long id = ++dispatchCount;
            running.push(id);
            for (ILooperListener listener : listeners) {
                if (listener.isValid()) {
                    listener.onDispatchBegin(x, id);
                }
            }
        } else if (x.charAt(0) == '<' && !running.isEmpty()) {
            long id = running.pop();
            for (ILooperListener listener : listeners) {
                if (listener.isValid()) {
                    listener.onDispatchEnd(x, id);
                }
            }
        }
    }
}
