package com.tormelin;

import android.util.Log;

/**
 * Told when the SDK set-up has finished.
 */
public class SdkListener {
    public void onInitialized(String deviceId) {
        Log.i("SdkInit", "initialized for device " + deviceId);
    }
}
