package com.tormelin;

import android.content.Context;

/**
 * Sets up the app's SDK layer once, for one device id.
 */
public class SdkInit {
    private static final SdkInit instance = new SdkInit();
    private String deviceId;

    public static SdkInit getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String deviceId, SdkListener listener) {
        if (this.deviceId != null) {
            return;
        }
        this.deviceId = deviceId;
        listener.onInitialized(deviceId);
    }
}
