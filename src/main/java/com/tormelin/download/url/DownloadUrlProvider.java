package com.tormelin.download.url;

import com.tormelin.net.app.NetInit;

/**
 * Where downloads are fetched from: the server's download path.
 */
public class DownloadUrlProvider {
    public String getUrl() {
        String base = NetInit.getBaseUrl();
        return (base.endsWith("/") ? base : base + "/") + "download/";
    }
}
