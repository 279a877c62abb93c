package com.tormelin.advertise;

/**
 * Ad switches read from resources at start-up.
 */
public class AdvertiseSettings {
    public static boolean rewardOnOtherProcess;
    public static boolean rewardResultEnabled;

    /** How long a reward request may run through its list before a failure ends it and a late ad goes to the cache. */
    public static int requestTimeoutSeconds = 10;
}
