package com.tormelin.frame.activity;

/** Told once a view is on screen and laid out (see uiutil.MainThreadUtil). */
public interface ViewReadyListener {
    void onReady();
}
