package com.tormelin.common.view;

/**
 * A list row that stops its work when it leaves the screen.
 */
public interface PausableView {
    void onPause();
}
