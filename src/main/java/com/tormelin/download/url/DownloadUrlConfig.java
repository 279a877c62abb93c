package com.tormelin.download.url;

import com.tormelin.analytics.AnalyticsCallback;

/**
 * The download address in use, and where download events are reported.
 */
public class DownloadUrlConfig {
    private static DownloadUrlProvider provider;
    private static AnalyticsCallback callback;

    public static void init(DownloadUrlProvider urlProvider, AnalyticsCallback analyticsCallback) {
        provider = urlProvider;
        callback = analyticsCallback;
    }

    public static String getUrl() {
        return provider == null ? null : provider.getUrl();
    }

}
