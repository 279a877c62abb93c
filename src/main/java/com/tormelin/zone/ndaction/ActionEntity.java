package com.tormelin.zone.ndaction;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed action link: "ndaction:name(text)". The text in the parentheses is the action's url
 * (a web address, a book link or just "key=value&key2=value2"); its parameters are read from the
 * query of a url with '?', else from the whole text.
 */
public class ActionEntity {
    private String name;
    private String url;
    private String originalUrl;
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Null when the link does not start with the prefix or has no name. A null prefix is
     * {@link ActionDispatcher#PREFIX}.
     */
    public static ActionEntity parse(String url, String prefix) {
        if (prefix == null) {
            prefix = ActionDispatcher.PREFIX;
        }
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        String body = url.substring(prefix.length()).trim();
        ActionEntity entity = new ActionEntity();
        entity.originalUrl = url;
        int open = body.indexOf('(');
        int close = body.lastIndexOf(')');
        entity.name = (open < 0 ? body : body.substring(0, open)).trim().toLowerCase();
        if (entity.name.isEmpty()) {
            return null;
        }
        entity.url = open >= 0 && close > open ? body.substring(open + 1, close).trim() : "";
        int query = entity.url.indexOf('?');
        String pairs = query >= 0 ? entity.url.substring(query + 1) : entity.url;
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                entity.params.put(pair.substring(0, eq).trim(), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return entity;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return name;
    }

    /** The text in the parentheses. */
    public String getUrl() {
        return url;
    }

    /** The whole link as given. */
    public String getOriginalUrl() {
        return originalUrl;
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

    public String getParameter(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        return originalUrl;
    }
}
