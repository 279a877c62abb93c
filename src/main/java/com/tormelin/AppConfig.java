/*
 * Call init only after ApplicationInit.appContext is set. It fills the static fields from string
 * and integer resources and takes the server URL from NetInit, so until then they read as null or
 * zero.
 */
package com.tormelin;

import android.content.res.Resources;

import com.tormelin.net.app.NetInit;

/**
 * The app's identity towards its server, read from resources at start-up.
 */
public class AppConfig {
    public static boolean DEBUG = false;
    public static String serverUrl;
    public static String appKey;
    public static int appId;
    public static int appType;
    public static String appChannel;

    public static void init() {
        Resources res = ApplicationInit.appContext.getResources();
        appKey = res.getString(R.string.app_key);
        appId = res.getInteger(R.integer.app_id);
        appType = res.getInteger(R.integer.app_type);
        appChannel = res.getString(R.string.app_channel);
        serverUrl = NetInit.getBaseUrl();
    }
}
