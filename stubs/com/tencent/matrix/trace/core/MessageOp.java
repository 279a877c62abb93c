// Stand-in for the Tencent Matrix fork's MessageOp (not served in this form): times each main-Looper
// message through LooperMonitor (wall time in uptime ms, main-thread cpu time) and reports it to the
// IMessageListeners: KIND_FINISHED once it has ended (on the main thread when sync notify is on,
// else from the watcher thread), and KIND_BLOCKED while it runs past the block delay: from then on
// the watcher thread samples the main thread's stack every fetch period and, once it holds at least
// notifyMessageLimitSize samples, reports at each sample.
package com.tencent.matrix.trace.core;

import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;

import com.tencent.matrix.trace.data.StackTraceData;
import com.tencent.matrix.trace.listeners.ILooperListener;
import com.tencent.matrix.trace.listeners.IMessageListener;
import com.tencent.matrix.util.MatrixHandlerThread;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.StackUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageOp {
    public static final int KIND_FINISHED = 0;
    public static final int KIND_BLOCKED = 1;
    private static final String TAG = "Matrix.MessageOp";

    private static final CopyOnWriteArrayList<IMessageListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile long checkBlockDelayTime = 1000L;
    private static volatile long fetchPeriod = 300L;
    private static volatile int notifyMessageLimitSize = 3;
    private static volatile boolean syncNotifyMessage;
    private static Handler watcher;
    private static Dispatch current;

    private MessageOp() {
    }

    private static final ILooperListener MONITOR = new ILooperListener() {
        @Override
        public boolean isValid() {
            return !listeners.isEmpty();
        }

        @Override
        public void onDispatchBegin(String x, long id) {
            current = new Dispatch(x, current);
            watcher.postDelayed(current, checkBlockDelayTime);
        }

        @Override
        public void onDispatchEnd(String x, long id) {
            Dispatch d = current;
            if (d == null) {
                return;
            }
            current = d.outer;
            watcher.removeCallbacks(d);
            d.end();
        }
    };

    public static synchronized void addListener(IMessageListener listener) {
        if (watcher == null) {
            watcher = new Handler(MatrixHandlerThread.getHandlerThread("matrix_message_op").getLooper());
        }
        listeners.addIfAbsent(listener);
        LooperMonitor.register(MONITOR);
    }

    /** How long, in ms, a message runs before it counts as blocked and its stack is sampled. */
    public static void setCheckBlockDelayTime(long time) {
        checkBlockDelayTime = time;
    }

    /** Stack sampling period, in ms, while a message is blocked. */
    public static void setFetchPeriod(long period) {
        fetchPeriod = period;
    }

    /** The fewest stack samples a KIND_BLOCKED report carries. */
    public static void setNotifyMessageLimitSize(int size) {
        notifyMessageLimitSize = size;
    }

    /** True: KIND_FINISHED is told on the main thread as the message ends; false: posted. */
    public static void setSyncNotifyMessage(boolean sync) {
        syncNotifyMessage = sync;
    }

    private static void tell(String message, int kind, long begin, long end, long cpu,
                               List<StackTraceData> stacks, int priority) {
        for (IMessageListener listener : listeners) {
            try {
                listener.onMessage(message, kind, begin, end, end - begin, cpu, stacks, priority);
            } catch (Throwable e) {
                MatrixLog.e(TAG, "listener failed", e);
            }
        }
    }

    /** One message being dispatched; run() on the watcher thread takes a stack sample. */
    private static final class Dispatch implements Runnable {
        final String message;
        final Dispatch outer;
        final long beginTime = SystemClock.uptimeMillis();
        final long beginCpu = SystemClock.currentThreadTimeMillis();
        final int priority = Process.getThreadPriority(Process.myTid());
        final List<StackTraceData> stacks = new ArrayList<>();
        boolean ended;

        Dispatch(String message, Dispatch outer) {
            this.message = message;
            this.outer = outer;
        }

        @Override
        public void run() {
            List<StackTraceData> copy;
            long now = SystemClock.uptimeMillis();
            synchronized (this) {
                if (ended) {
                    return;
                }
                stacks.add(new StackTraceData(StackUtil.getMainThreadJavaStackTrace(), now));
                copy = stacks.size() >= notifyMessageLimitSize ? new ArrayList<>(stacks) : null;
            }
            if (copy != null) {
                tell(message, KIND_BLOCKED, beginTime, now, -1L, copy, priority);
            }
            watcher.postDelayed(this, fetchPeriod);
        }

        /** Called on the main thread as the message ends. */
        void end() {
            long endTime = SystemClock.uptimeMillis();
            long cpu = SystemClock.currentThreadTimeMillis() - beginCpu;
            List<StackTraceData> copy;
            synchronized (this) {
                ended = true;
                copy = new ArrayList<>(stacks);
            }
            Runnable report = () -> tell(message, KIND_FINISHED, beginTime, endTime, cpu, copy, priority);
            if (syncNotifyMessage) {
                report.run();
            } else {
                watcher.post(report);
            }
        }
    }
}
