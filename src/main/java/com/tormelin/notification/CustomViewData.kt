/*
 * Wraps a push payload string and reads its JSON fields lazily, each on first access. Malformed
 * content parses as an empty JSONObject, so every field falls back to its default instead of
 * throwing.
 */
package com.tormelin.notification

import org.json.JSONObject

class CustomViewData(val content: String) {
    enum class PushStyle(val style: Int) {
        PUSH_STYLE_NORMAL(0),
        PUSH_STYLE_SINGLE(1),
        PUSH_STYLE_DOUBLE(2),
    }

    val json: JSONObject by lazy {
        try {
            JSONObject(content)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    val image: String by lazy {
        json.optString("image", "")
    }

    val icon: String by lazy {
        json.optString("icon", "")
    }

    val buttonText: String by lazy {
        json.optString("btn", "")
    }

    val tag: String by lazy {
        json.optString("tag", "")
    }

    val type: Int by lazy {
        json.optInt("type", 0)
    }

    val pushTitle: String by lazy {
        json.optString("title", "")
    }

    val pushText: String by lazy {
        json.optString("msg", "")
    }

    val sensorsData: String by lazy {
        json.optString("sensorsdata", "")
    }

    /**
     * -1 marks a missing push_style. isValidPushStyle accepts any value of 0 or more, even one
     * that matches no PushStyle entry.
     */
    val pushStyle: Int by lazy {
        json.optInt("push_style", -1)
    }

    val action: String by lazy {
        json.optString("act", "")
    }

    fun isValidPushStyle(): Boolean {
        return pushStyle > -1
    }

    /**
     * The payload needs a push_style and a type of 0, where a missing type also defaults to 0;
     * tryPushNotification sends only such payloads.
     */
    fun isNormalPush(): Boolean {
        return isValidPushStyle() && type == 0
    }
}
