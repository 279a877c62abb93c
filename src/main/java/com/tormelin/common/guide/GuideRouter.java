/*
 * Step numbers and the callbacks a host implements to advance the guide flow.
 */
package com.tormelin.common.guide;

/**
 * 引导流程路由接口。
 */
public interface GuideRouter {
    int STEP_PRELOAD  = 1;
    int STEP_SPLASH   = 2;
    int STEP_COMPLETE = 3;

    /** 通知当前步骤已完成，由宿主决定下一步 */
    void onGuideStep(int step);

    /** 保存开屏 key */
    void saveSplashKey(String key, int step);
}
