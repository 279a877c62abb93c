package com.tormelin;

import android.content.Context;

/**
 * The installed version of the app.
 */
public class AppInfo {
    public static int versionCode;
    /** Taken as the last started version when none was stored yet. */
    public static int defaultVersion;

    public static void init() throws Exception {
        Context context = ApplicationInit.appContext;
        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        defaultVersion = versionCode;
    }
}
