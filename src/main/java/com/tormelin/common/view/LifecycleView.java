package com.tormelin.common.view;

/**
 * A view that follows its screen's life: paused, resumed and destroyed with it.
 */
public interface LifecycleView {
    void destroy();

    void pause();

    void resume();
}
