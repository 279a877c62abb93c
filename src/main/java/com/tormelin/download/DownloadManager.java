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

    /** Whether chapters can be fetched: the download folder is set up (init ran). */
    public static boolean isAvailable() {
        return downloadDir != null;
    }

    /**
     * Saves what the url serves (a path is taken against the server's address) to path, on the
     * calling thread: code 0 when it was saved, else -1 with the error.
     */
    public com.tormelin.common.ResultMessage download(String url, String path, int timeoutMillis) {
        if (url == null || path == null) {
            return new com.tormelin.common.ResultMessage(-1, "no url or path");
        }
        HttpHelper.Builder<String> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = String.class;
        builder.url = ToInwebAction.resolveUrl(url);
        builder.savePath = path;
        builder.isDownload = true;
        builder.silent = true;
        if (timeoutMillis > 0) {
            builder.timeout(timeoutMillis);
        }
        String saved = builder.executeSync();
        File file = new File(path);
        return saved != null && file.isFile() && file.length() > 0 ? new com.tormelin.common.ResultMessage(0, saved)
                : new com.tormelin.common.ResultMessage(-1, "download failed: " + url);
    }
}
