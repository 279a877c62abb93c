package com.tormelin.advertise;

import com.tormelin.storage.KVFactory;

/**
 * The ad SDK type the server chose for this user (its adInitType), kept between starts.
 */
public class AdvertiseSdkTypeHelper {
    private static final String KEY = "advertise_sdk_type";

    public static int getSdkType(int def) {
        return KVFactory.getDefault().getInt(KEY, def);
    }

    public static void saveSdkType(int type) {
        KVFactory.getDefault().putInt(KEY, type);
    }
}
