package com.tormelin.zone.ndaction;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed action link: "ndaction:name(key=value&key2=value2)".
 */
public class ActionEntity {
    private String name;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    /** Null when the link does not start with the prefix or has no name. */
    public static ActionEntity parse(String url, String prefix) {
        if (url == null || prefix == null || !url.startsWith(prefix)) {
            return null;
        }
        String body = url.substring(prefix.length()).trim();
        ActionEntity entity = new ActionEntity();
        entity.url = url;
        int open = body.indexOf('(');
        int close = body.lastIndexOf(')');
        entity.name = (open < 0 ? body : body.substring(0, open)).trim().toLowerCase();
        if (entity.name.isEmpty()) {
            return null;
        }
        if (open >= 0 && close > open) {
            for (String pair : body.substring(open + 1, close).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    entity.params.put(pair.substring(0, eq).trim(), Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        return entity;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getString(String key) {
        return params.get(key);
    }

    public String getParam(String key) {
        return params.get(key);
    }
}
