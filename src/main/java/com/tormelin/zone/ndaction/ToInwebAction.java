package com.tormelin.zone.ndaction;

import com.tormelin.net.app.NetInit;

/**
 * Resolves the links the server sends: a path without a scheme is taken against the server's
 * base address.
 */
public class ToInwebAction {
    public static String resolveUrl(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        String base = NetInit.getBaseUrl();
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }
}
