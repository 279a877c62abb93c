package com.tormelin.advertise;

/**
 * The ad networks a provider can serve.
 */
public enum AdSdkType {
    NONE, ADMOB, MAX
}
