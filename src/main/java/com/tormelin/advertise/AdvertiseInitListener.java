/*
 * Gets ad SDK start-up tracking events and learns which SDK finished starting.
 */
package com.tormelin.advertise;

import android.os.Bundle;

public interface AdvertiseInitListener {
    void onEvent(String event, Bundle bundle);

    void onInitSuccess(AdSdkType sdkType);
}
