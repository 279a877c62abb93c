package com.tormelin.zone.ndaction;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Receives an action's results on the main thread, on behalf of the object that ran it.
 */
public class ActionHandler extends Handler {
    protected final WeakReference<Object> owner;

    public ActionHandler() {
        this(null);
    }

    public ActionHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }
}
