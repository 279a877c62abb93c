/*
 * Queues each task in a wrapper and hands one at a time to the backing executor. When a task ends,
 * even by throwing, its wrapper calls scheduleNext to start the next one. active is the task
 * handed off, or null when idle.
 */
package com.tormelin.frame;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on a backing executor; can be paused and shut down.
 */
public class SerialExecutor implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;
    private boolean paused;
    private boolean shutdown;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable r) {
        if (shutdown) {
            return;
        }
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // When a task is running, its wrapper picks this one up when it ends.
        if (active == null) {
            scheduleNext();
        }
    }

    synchronized void scheduleNext() {
        active = null;
        // active stays null here, so resume can restart the queue.
        if (paused || shutdown) {
            return;
        }
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void shutdown() {
        shutdown = true;
        // Queued tasks are dropped, but a running task is not stopped.
        tasks.clear();
    }
}
