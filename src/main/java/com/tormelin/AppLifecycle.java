/*
 * Registered on the Application, it sets uiHidden when the system reports TRIM_MEMORY_UI_HIDDEN.
 * uiHidden starts false, and only onTrimMemory changes it, and only to true.
 */
package com.tormelin;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Application-level callbacks: when the UI is hidden, the app counts as in the background.
 */
public class AppLifecycle implements ComponentCallbacks2 {
    private static final AppLifecycle instance = new AppLifecycle();
    /**
     * Volatile so readers on other threads see the change.
     */
    public volatile boolean uiHidden;

    public static AppLifecycle getInstance() {
        return instance;
    }

    public void register(Application application) {
        application.registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels leave the flag as it is.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            uiHidden = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
