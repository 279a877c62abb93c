package com.tormelin.frame.activity;

/**
 * Implemented by the application. ActivityBase registers an activity only when the application
 * context implements this.
 */
public interface CdActivityLifeControllerProvider {
    /**
     * 获取 activity life controller
     */
    com.tormelin.ActivityLifeController getActivityLifeController();
}
