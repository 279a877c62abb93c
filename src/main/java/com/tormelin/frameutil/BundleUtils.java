package com.tormelin.frameutil;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Flat JSON objects to and from Bundles (texts, numbers and booleans keep their types). */
public class BundleUtils {

    /** The object's entries; an empty bundle for null or unreadable JSON. */
    public static Bundle fromJson(String json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = obj.get(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value != JSONObject.NULL) {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /** The bundle's entries as a JSON object's text; null for a null bundle. */
    public static String toJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                obj.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }
}
