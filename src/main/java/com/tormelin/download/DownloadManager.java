package com.tormelin.download;

import android.content.Context;

import java.io.File;

/**
 * Downloads into the app's download folder from the configured download address.
 */
public class DownloadManager {
    private static File downloadDir;
    private static String baseUrl;

    public static void init(Context context, String url) {
        downloadDir = new File(context.getFilesDir(), "download");
        downloadDir.mkdirs();
        baseUrl = url;
    }

}
