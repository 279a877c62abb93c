package com.tormelin.common.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs each task on the given looper's thread, in the order given. */
public class DataExecutor implements Executor {
    private final Handler handler;

    public DataExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable command) {
        if (!handler.post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(handler.getLooper() + " is quitting");
        }
    }
}
