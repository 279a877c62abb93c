package com.tormelin.analytics;

import android.app.Activity;

import com.tormelin.ApplicationInit;

/** Where in the app the user is, for reports: the screen on top. */
public class PathStack {
    public static String getPath() {
        Activity top = ApplicationInit.getTopActivity();
        return top == null ? "" : top.getClass().getSimpleName();
    }
}
