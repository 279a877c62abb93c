/*
 * Counts started activities to set the foreground flag. The latest created, resumed or attached
 * activity is kept as the top one through a weak reference, so this tracker does not keep it
 * alive. Pause, save and destroy events change nothing here.
 */
package com.tormelin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the activities: whether the app is in the foreground and which activity is on top.
 */
public class ActivityLifeController implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so threads other than the one running the callbacks see the latest value.
     */
    public volatile boolean foreground;
    /**
     * Starts minus stops. For example, A starts (1), B starts (2) and A stops (1), so the app is
     * still in the foreground.
     */
    private int started;
    private WeakReference<Activity> top = new WeakReference<>(null);

    public ActivityLifeController(Application application) {
    }

    /** Called as an activity attaches its base context. */
    public void attachActivity(Activity activity) {
        top = new WeakReference<>(activity);
    }

    public Activity getTopActivity() {
        return top.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        foreground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        foreground = started > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
