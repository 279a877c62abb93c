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
}
