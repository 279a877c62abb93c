package com.cd.anr.hooker.system.handle;

import android.content.Context;

import com.cd.anr.hooker.system.BaseHookHandle;

/**
 * The audio service's volume reads (getStreamVolume, getStreamMaxVolume) limited in time on the
 * main thread while hookAudioService is on (setHookAudioService follows the config).
 */
public class IAudioServiceHookHandle extends BaseHookHandle {
    private static volatile boolean hookAudioService;

    public IAudioServiceHookHandle(Context hostContext) {
        super(hostContext);
    }

    public static void setHookAudioService(Boolean hook) {
        hookAudioService = hook != null && hook;
    }

    @Override
    public void init() {
        TimeLimitedHandler handler = new TimeLimitedHandler(mHostContext) {
            @Override
            protected boolean isLimited() {
                return hookAudioService;
            }
        };
        sHookedMethodHandlers.put("getStreamVolume", handler);
        sHookedMethodHandlers.put("getStreamMaxVolume", handler);
    }
}
