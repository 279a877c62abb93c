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

    /** What the page that ran the action asked for (a page's own code, e.g. 1 for read-user-do). */
    public int actionType;

    public ActionHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    /** The messages go to the callback. */
    public ActionHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        this.owner = new WeakReference<>(null);
    }
}
