package com.tormelin.netprotocol.netreader;

import android.content.ContentValues;
import android.net.Uri;

import com.tormelin.net.app.NetInit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a protocol request URL: {@code <baseUrl>?actionid=<protocol>&<appended params>&sessionid=<id>}.
 * Values are URL-encoded; a null value is left out; appending a key again replaces its value.
 */
public class NetWriter {
    private static volatile String sessionId;

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public static String getSessionID() {
        return sessionId;
    }

    public static void setSessionID(String id) {
        sessionId = id;
    }

    public NetWriter append(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    /** Appends "k1=v1&k2=v2" pairs (values already URL-encoded are decoded first). */
    public NetWriter append(String query) {
        if (query == null) {
            return this;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                append(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return this;
    }

    public NetWriter append(ContentValues values) {
        if (values != null) {
            for (String key : values.keySet()) {
                append(key, values.get(key));
            }
        }
        return this;
    }

    public NetWriter append(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                append(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public String url(int protocol) {
        StringBuilder url = new StringBuilder(NetInit.getBaseUrl()).append("?actionid=").append(protocol);
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append('&').append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return addBaseParatoUrl(url.toString(), true);
    }

    /** Adds the common parameters (the session id) to a URL with or without a query. */
    public static String addBaseParatoUrl(String url, boolean hasQuery) {
        String id = sessionId;
        if (id == null || id.isEmpty()) {
            return url;
        }
        return url + (hasQuery ? '&' : '?') + "sessionid=" + Uri.encode(id);
    }

    /** The server's URL with just the appended params (an actionid among them) and the session. */
    public String url() {
        StringBuilder url = new StringBuilder(NetInit.getBaseUrl());
        char separator = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(separator).append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            separator = '&';
        }
        return addBaseParatoUrl(url.toString(), separator == '&');
    }
}
