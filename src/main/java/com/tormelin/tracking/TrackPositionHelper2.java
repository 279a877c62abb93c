package com.tormelin.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsSa;

/**
 * Click tracking with the server's tracking data (the "sensorsdata" JSON that pushes and links
 * carry).
 */
public class TrackPositionHelper2 {

    /** Adds the fields of the server's tracking JSON to properties; unreadable JSON adds nothing. */
    public static void appendSensorsData(String sensorsData, JSONObject properties) {
        if (TextUtils.isEmpty(sensorsData) || properties == null) {
            return;
        }
        try {
            JSONObject data = JSON.parseObject(sensorsData);
            if (data != null) {
                properties.putAll(data);
            }
        } catch (Exception ignored) {
            // Not JSON: nothing to add.
        }
    }

    /** A click on uri at the given position. */
    public static void trackClick(Context context, String uri, String positionCode) {
        JSONObject properties = new JSONObject();
        properties.put("uri", uri);
        properties.put("position", positionCode);
        AnalyticsSa.track("click", properties);
    }

    /** A pooled JSON for a click report at the position; release it to the pool after reporting. */
    public static JSONObject createTrackJson(String positionCode) {
        JSONObject json = com.tormelin.common.data.ObjectPoolCenter.getInstance(JSONObject.class).create();
        json.put("position", positionCode);
        return json;
    }

    /** Adds the screen the click happened on. */
    public static void appendContext(JSONObject json, Context context) {
        if (json != null && context != null) {
            json.put("screen", context.getClass().getSimpleName());
        }
    }

    public static void reportClick(JSONObject json) {
        AnalyticsSa.track("click", json);
    }

    /** A click on an element at a position code, with the element's and the item's tracking data. */
    public static void trackElementClick(android.view.View view, String elementSensorsData, String sensorsData, String positionCode) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("element_sensors_data", elementSensorsData);
        bundle.putString("sensors_data", sensorsData);
        bundle.putString("position", positionCode);
        com.tormelin.analytics.AnalyticsManager.getInstance().onEvent(view.getContext(), "click", bundle);
    }

    /** An exposure of uri at the position, with the extra data's fields. */
    public static void trackExposure(Context context, String uri, String positionCode, TrackExtraData extra) {
        AnalyticsSa.track("exposure", withExtra(uri, positionCode, extra));
    }

    /** A click on uri at the position, with the extra data's fields. */
    public static void trackClick(Context context, String uri, String positionCode, TrackExtraData extra) {
        AnalyticsSa.track("click", withExtra(uri, positionCode, extra));
    }

    private static JSONObject withExtra(String uri, String positionCode, TrackExtraData extra) {
        JSONObject properties = new JSONObject();
        properties.put("uri", uri);
        properties.put("position", positionCode);
        if (extra != null) {
            properties.put("ref_id", extra.refId);
            properties.put("source_type", extra.sourceType);
            appendSensorsData(extra.refTrackId, properties);
            appendSensorsData(extra.trackId, properties);
        }
        return properties;
    }

    /** The extra data's tracking fields added to properties. */
    public static void appendExtraData(JSONObject properties, TrackExtraData extra) {
        if (properties == null || extra == null) {
            return;
        }
        appendSensorsData(extra.sensorsData, properties);
        if (extra.saExtData != null) {
            properties.put("ext_data", extra.saExtData);
        }
    }

    /** Sends an event with the properties (the screen it happened on added). */
    public static void track(Context context, String event, JSONObject properties) {
        appendContext(properties, context);
        AnalyticsSa.track(event, properties);
    }

    /** Whether the view is on screen (shown and at least partly visible). */
    public static boolean isExposed(android.view.View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }
}
