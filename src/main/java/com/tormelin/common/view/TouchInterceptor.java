package com.tormelin.common.view;

import android.view.MotionEvent;

/**
 * Decides first whether a container takes a touch for itself.
 */
public interface TouchInterceptor {
    boolean intercept(MotionEvent event);
}
