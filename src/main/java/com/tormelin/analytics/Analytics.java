/*
 * Builds failed-chapter reports and statistics events. Both error reporters pass through report,
 * which packs the book and chapter fields into a map and hands it to AnalyticsSa.reportError with
 * the path and the "readonline" tag. onEvent and sendPageResume send a JSON text as the one value
 * of a logEvent call.
 */
package com.tormelin.analytics;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/** Reports of chapter downloads that failed, through AnalyticsSa.reportError. */
public class Analytics {
    public static void reportSaveError(String url, String path, Exception e, String bookId, String chapterId, String chapterIndex, String fileName) {
        // String.valueOf turns a null exception into the text "null". No track position is known
        // here, so null is passed.
        report("chapter_save_error", String.valueOf(e), url, path, bookId, chapterId, chapterIndex, fileName, null);
    }

    public static void reportDownloadError(String url, String path, String error, String bookId, String chapterId, String chapterIndex, String fileName, String trackPosition) {
        report("chapter_download_error", error, url, path, bookId, chapterId, chapterIndex, fileName, trackPosition);
    }

    /**
     * Null fields still go into the map. AnalyticsSa.reportError applies String.valueOf to each,
     * so a null arrives as "null".
     */
    private static void report(String event, String error, String url, String path, String bookId, String chapterId, String chapterIndex, String fileName, String trackPosition) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("bookId", bookId);
        data.put("chapterId", chapterId);
        data.put("chapterIndex", chapterIndex);
        data.put("fileName", fileName);
        data.put("trackPosition", trackPosition);
        AnalyticsSa.reportError(event, error, path, "readonline", data);
    }

    /** A statistics event given as a JSON text (see AnalyticsParams). */
    public static void onEvent(String eventJson) {
        AnalyticsManager.getInstance().logEvent("stat_event", eventJson);
    }

    /** A page came to the front; sensorsData: the page's server properties, may be null. */
    public static void sendPageResume(String eventJson, String sensorsData) {
        // Both texts are parsed and merged, and sensorsData wins on shared keys: {"a":1} with
        // {"a":2,"b":3} gives {"a":2,"b":3}.
        AnalyticsManager.getInstance().logEvent("page_resume", sensorsData == null ? eventJson
                : JSON.parseObject(eventJson).fluentPutAll(JSON.parseObject(sensorsData)).toJSONString());
    }
}
