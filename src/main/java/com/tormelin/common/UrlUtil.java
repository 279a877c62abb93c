package com.tormelin.common;

import com.tormelin.net.app.NetInit;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Completes a server link: a bare query ("?actionid=...") goes to the server, and the session
 * id is added when the link has none.
 */
public class UrlUtil {
    public static String buildUrl(String url) {
        if (url.startsWith("?")) {
            url = NetInit.getBaseUrl() + url;
        }
        if (url.contains("sessionid=")) {
            return url;
        }
        return NetWriter.addBaseParatoUrl(url, url.indexOf('?') >= 0);
    }
}
