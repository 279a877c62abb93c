package com.tormelin.zone.ndaction;

import android.content.ContentValues;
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

    /** The action's name, or null for a link that is no action. */
    public static String nameOf(String url) {
        ActionEntity entity = parse(url, null);
        return entity == null ? null : entity.name;
    }

    /** "ndaction:name(params)"; params as "key=value&key2=value2". */
    public static String build(String name, String params) {
        return ActionDispatcher.PREFIX + name + "(" + (params == null ? "" : params) + ")";
    }

    /** The action link with one more parameter (the value encoded); other links unchanged. */
    public static String appendParam(String url, String key, Object value) {
        ActionEntity entity = parse(url, null);
        if (entity == null) {
            return url;
        }
        String pair = key + "=" + Uri.encode(String.valueOf(value));
        String text = entity.url.isEmpty() ? pair : entity.url + (entity.url.indexOf('?') < 0 && entity.url.indexOf('=') < 0 ? "?" : "&") + pair;
        return build(entity.name, text);
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return getName();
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

    /** The parameters as request values. */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> e : params.entrySet()) {
            values.put(e.getKey(), e.getValue());
        }
        return values;
    }

    public String getString(String key) {
        return params.get(key);
    }

    public String getParam(String key) {
        return getString(key);
    }

    public String getParameter(String key) {
        return getString(key);
    }

    @Override
    public String toString() {
        return originalUrl;
    }

    // ---- read links (readonline): mode, source and the saved reading place

    private int status;
    private com.tormelin.favorite.data.OnlineFavorite favorite;

    /** The book link the action reads (the whole link: its parameters name the book). */
    public String getActionUrl() {
        return originalUrl;
    }

    /** The chapter index given as "index". */
    public String getIndexParam() {
        return params.get("index");
    }

    /** 0 opens what the link names; another mode only fetches it ahead ("mode" parameter). */
    public int getMode() {
        return com.tormelin.mainutil.mutil.NumberUtils.parseInt(params.get("mode"), 0);
    }

    /** Where the link came from ("sourceType"; with a saved place): 1 a book favorite, 2 a chapter favorite, 0 elsewhere. */
    public int getSourceType() {
        return favorite == null ? 0 : com.tormelin.mainutil.mutil.NumberUtils.parseInt(params.get("sourceType"), 0);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The saved reading place the link resumes, or null. */
    public com.tormelin.favorite.data.OnlineFavorite getReadInfo() {
        return favorite;
    }

    public void setFavorite(com.tormelin.favorite.data.OnlineFavorite favorite) {
        this.favorite = favorite;
    }

    public com.tormelin.favorite.data.OnlineFavorite getBookFavorite() {
        return getReadInfo();
    }

    public com.tormelin.favorite.data.OnlineFavorite getChapterFavorite() {
        return getReadInfo();
    }
}
