package com.tormelin.download;

import android.content.Context;

import com.tormelin.extend.HttpHelper;
import com.tormelin.zone.ndaction.ToInwebAction;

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

    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * The text at the url (a path is taken against the server's address), fetched on the calling
     * thread; null when nothing comes. timeoutMillis <= 0 keeps the default timeout.
     */
    public String downloadString(String url, int timeoutMillis) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpHelper.Builder<String> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = String.class;
        builder.url = ToInwebAction.resolveUrl(url);
        builder.silent = true;
        if (timeoutMillis > 0) {
            builder.timeout(timeoutMillis);
        }
        return builder.executeSync();
    }
}
