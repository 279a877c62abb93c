package com.tormelin.analytics;

import com.alibaba.fastjson.JSONObject;

/** The JSON text of a statistics event: its position code, the book and the item's index. */
public class AnalyticsParams {
    public static String build(int position, String bookId, int index) {
        JSONObject json = new JSONObject(true);
        json.put("position", position);
        json.put("bookid", bookId);
        json.put("index", index);
        return json.toJSONString();
    }
}
