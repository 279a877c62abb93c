package com.tormelin.advertise;

/**
 * Ad switches read from resources at start-up.
 */
public class AdvertiseSettings {
    public static boolean rewardOnOtherProcess;
    public static boolean rewardResultEnabled;
}
