package com.tormelin.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * The app's own analytics events.
 */
public class AnalyticsSa {
    public static void onAppLaunch() {
        AnalyticsManager.getInstance().onEvent(null, "AppLaunch", null);
    }

    public static void reportException(Throwable t) {
        Bundle bundle = new Bundle();
        bundle.putString("stack", Log.getStackTraceString(t));
        AnalyticsManager.getInstance().onEvent(null, "AppException", bundle);
    }

    /** A caught throwable with its severity level and where it was caught. */
    public static void reportThrowable(Throwable t, int level, String tag) {
        reportError(Log.getStackTraceString(t), null, level, tag);
    }

    public static void reportError(String message, org.json.JSONObject extra, int level, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("extra", extra == null ? null : extra.toString());
        bundle.putInt("level", level);
        bundle.putString("tag", tag);
        AnalyticsManager.getInstance().onEvent(null, "AppError", bundle);
    }

    /** How long something took (ms), under its timing id. */
    public static void reportDuration(long timingId, long millis) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", timingId);
        bundle.putLong("duration", millis);
        AnalyticsManager.getInstance().onEvent(null, "Duration", bundle);
    }

    /** A named event with its properties. */
    public static void track(String event, com.alibaba.fastjson.JSONObject properties) {
        Bundle bundle = new Bundle();
        if (properties != null) {
            for (java.util.Map.Entry<String, Object> e : properties.entrySet()) {
                bundle.putString(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        AnalyticsManager.getInstance().onEvent(null, event, bundle);
    }

    /** How long a store channel (or a page at a load-time position) took to show. */
    public static void trackFrameLoadTime(long position, long millis, int channelId) {
        trackTime("FrameLoadTime", position, millis, channelId);
    }

    /** How long a store channel's request took. */
    public static void trackFrameRequestTime(long position, long millis, int channelId) {
        trackTime("FrameRequestTime", position, millis, channelId);
    }

    private static void trackTime(String event, long position, long millis, int channelId) {
        Bundle bundle = new Bundle();
        bundle.putLong("position", position);
        bundle.putLong("millis", millis);
        bundle.putInt("channelId", channelId);
        AnalyticsManager.getInstance().onEvent(null, event, bundle);
    }

    /** A named error event: its stack text, the screen path, a tag and its data (as texts). */
    public static void reportError(String event, String stack, String path, String tag, java.util.Map<String, Object> data) {
        Bundle bundle = new Bundle();
        bundle.putString("message", stack);
        bundle.putString("path", path);
        bundle.putString("tag", tag);
        if (data != null) {
            for (java.util.Map.Entry<String, Object> e : data.entrySet()) {
                bundle.putString(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        AnalyticsManager.getInstance().onEvent(null, event, bundle);
    }

    /** How long a page's data took to load (ms), with the page's extra value. */
    public static void reportLoadDataTime(long pageId, long duration, long extra) {
        Bundle bundle = new Bundle();
        bundle.putLong("pageId", pageId);
        bundle.putLong("duration", duration);
        bundle.putLong("extra", extra);
        AnalyticsManager.getInstance().onEvent(null, "LoadDataTime", bundle);
    }

    /** A failed request of a protocol: its URL, the HTTP (or connect) code and the message. */
    public static void reportNetworkError(String url, int code, String message, String actionId, Throwable t) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("code", code);
        bundle.putString("message", message);
        bundle.putString("actionId", actionId);
        bundle.putString("stack", t == null ? null : Log.getStackTraceString(t));
        AnalyticsManager.getInstance().onEvent(null, "NetworkError", bundle);
    }
}
