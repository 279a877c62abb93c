/*
 * Tells listeners when ApplicationInit.isAppForeground changes. The first
 * addAppStatusChangedListener call that finds an Application registers one lifecycle callback. On
 * each activity start or stop, that callback rereads the value and notifies every listener only if
 * it differs from the last value seen. The three public fields and getInstance return the same
 * instance, and all the state is static. getAllThreadStacks is separate and formats a snapshot of
 * every thread's stack.
 */
package com.tormelin.shennong;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tormelin.ApplicationInit;
import com.tormelin.shennong.app.IOnAppStatusChangedListener;
import com.tormelin.shennong.utils.AppInfoUtils;
import com.tencent.matrix.util.StackUtil;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app is in the foreground (the app's own ActivityLifeController, through
 * ApplicationInit.isAppForeground), the listeners told when that changes, and all threads' stacks
 * for reports. The hooker reads it as SnNetworHelper.INSTANCE, getInstance(), appStateMonitor and
 * appStatusHelper: one helper.
 */
public final class SnNetworHelper {
    public static final SnNetworHelper INSTANCE = new SnNetworHelper();
    public static final SnNetworHelper appStateMonitor = INSTANCE;
    public static final SnNetworHelper appStatusHelper = INSTANCE;

    /**
     * Copy-on-write lets changed iterate while another thread adds a listener.
     */
    private static final CopyOnWriteArrayList<IOnAppStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean registered;
    private static boolean lastForeground;

    private SnNetworHelper() {
    }

    public static SnNetworHelper getInstance() {
        return INSTANCE;
    }

    public boolean isAppForeground() {
        return ApplicationInit.isAppForeground();
    }

    /** The listener is told at each change from then on, after the app's controller has counted the activity. */
    public static synchronized void addAppStatusChangedListener(IOnAppStatusChangedListener listener) {
        // Adding the same listener twice still notifies it once per change.
        listeners.addIfAbsent(listener);
        Application app = AppInfoUtils.getApplication();
        // Without an Application nothing is registered and registered stays false, so a later call
        // tries again. The listener added above is kept either way.
        if (registered || app == null) {
            return;
        }
        registered = true;
        // Baseline for the first comparison in changed, so a start or stop that leaves the value
        // as it was at registration sends nothing.
        lastForeground = INSTANCE.isAppForeground();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                changed(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                changed(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void changed(Activity activity) {
        // Runs for both starts and stops. Only a change from lastForeground reaches the listeners.
        boolean foreground = INSTANCE.isAppForeground();
        if (foreground == lastForeground) {
            return;
        }
        lastForeground = foreground;
        for (IOnAppStatusChangedListener listener : listeners) {
            if (foreground) {
                // Each listener gets the intent of the activity whose start or stop caused the
                // change.
                listener.onForeground(activity.getIntent());
            } else {
                listener.onBackground(activity.getIntent());
            }
        }
    }

    /** Every live thread's name, state and stack, one block per thread. */
    public static String getAllThreadStacks() {
        StringBuilder sb = new StringBuilder();
        // getAllStackTraces is a snapshot, so threads started during the loop are not included.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            sb.append(thread.getName()).append(" (").append(thread.getState()).append("):\n")
                    .append(StackUtil.getStack(entry.getValue())).append("\n\n");
        }
        return sb.toString();
    }
}
