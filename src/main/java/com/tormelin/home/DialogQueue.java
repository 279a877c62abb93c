package com.tormelin.home;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tormelin.frame.Utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The dialogs a screen offers one after another (the update check, the notification-permission
 * dialog, ...). Each step, named by its class, runs when the one before it is finished; a step
 * reports that on every path it takes (shown and closed, or skipped) through
 * {@link #onFinished} or {@link #notifyFinished}. Used on the main thread.
 */
public class DialogQueue {

    public interface Step {
        void run(Activity activity, DialogQueue queue);
    }

    private static final Map<Activity, DialogQueue> queues = new WeakHashMap<>();

    private final WeakReference<Activity> activityRef;
    private final LinkedHashMap<Class<?>, Step> steps = new LinkedHashMap<>();
    private Class<?> current;

    public DialogQueue(Activity activity) {
        activityRef = new WeakReference<>(activity);
        queues.put(activity, this);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activityRef.get()) {
                    // Nothing more is shown on a closed screen; its pending steps are dropped.
                    queues.remove(destroyed);
                    steps.clear();
                    destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    public DialogQueue add(Class<?> key, Step step) {
        steps.put(key, step);
        return this;
    }

    /** Runs the first step, unless one is already running. */
    public void start() {
        if (current == null) {
            next();
        }
    }

    /** The step named key is finished: the next one runs. A late or repeated report is ignored. */
    public void onFinished(Class<?> key, Activity activity) {
        if (key == null || key != current) {
            return;
        }
        current = null;
        next();
    }

    /** onFinished on the queue of that activity, if it has one. */
    public static void notifyFinished(Class<?> key, Activity activity) {
        DialogQueue queue = queues.get(activity);
        if (queue != null) {
            queue.onFinished(key, activity);
        }
    }

    private void next() {
        Activity activity = activityRef.get();
        Iterator<Map.Entry<Class<?>, Step>> it = steps.entrySet().iterator();
        if (Utils.isDestroyed(activity) || !it.hasNext()) {
            // Nothing more is shown on a closed screen.
            steps.clear();
            return;
        }
        Map.Entry<Class<?>, Step> step = it.next();
        it.remove();
        current = step.getKey();
        step.getValue().run(activity, this);
    }
}
