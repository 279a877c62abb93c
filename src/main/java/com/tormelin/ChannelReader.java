/*
 * Returns the manifest's CHANNEL meta-data as text, or null when the app has no meta-data bundle
 * or no such entry.
 */
package com.tormelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest's CHANNEL meta-data.
 */
public class ChannelReader {
    public static String readChannel(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null) {
            return null;
        }
        Object channel = info.metaData.get("CHANNEL");
        // A value stored as a number still comes back, in its text form.
        return channel == null ? null : String.valueOf(channel);
    }
}
