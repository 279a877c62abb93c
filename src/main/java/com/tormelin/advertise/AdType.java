package com.tormelin.advertise;

/**
 * The ad formats a request asks for.
 */
public enum AdType {
    NONE, NATIVE, NATIVE_VIDEO, BANNER, INTERSTITIAL, REWARDED_VIDEO, SPLASH
}
