package com.tormelin.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tormelin.ApplicationInit;
import com.tormelin.frame.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, oldest first, as the activity callbacks report them (from the first use
 * on; the top activity known then is taken in).
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            ((Application) ApplicationInit.appContext.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
            Activity top = ApplicationInit.getTopActivity();
            if (top != null && !top.isFinishing()) {
                instance.activities.add(top);
            }
        }
        return instance;
    }

    /** The screen depth places below the top one (0 = top), when it is a BaseActivity; else null. */
    public synchronized BaseActivity peek(int depth) {
        int i = activities.size() - 1 - depth;
        Activity activity = i >= 0 ? activities.get(i) : null;
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
