package com.tormelin.analytics;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.tormelin.tracking.TrackExtraData;

/**
 * Clicks and exposures of books and other elements, sent through AnalyticsManager.
 */
public class AnalyticsHelper {

    public static void onBookClick(Context context, String bookId, String sensorsData, String source, TrackExtraData extra) {
        AnalyticsManager.getInstance().onEvent(context, "BookClick", bookBundle(bookId, sensorsData, source, extra));
    }

    public static void onBookExpose(View view, String bookId, String sensorsData, String source, boolean repeat, TrackExtraData extra) {
        Bundle bundle = bookBundle(bookId, sensorsData, source, extra);
        bundle.putBoolean("repeat", repeat);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "BookExpose", bundle);
    }

    /** A click (exposure false) or an exposure of an element at path. */
    public static void trackElement(View view, String path, String sensorsData, boolean exposure, TrackExtraData extra) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("sensorsData", sensorsData);
        bundle.putString("extData", extra == null ? null : extra.saExtData);
        AnalyticsManager.getInstance().onEvent(view.getContext(), exposure ? "ElementExpose" : "ElementClick", bundle);
    }

    /** True while at least half of the view is on screen. */
    public static boolean canExpose(View view) {
        if (view == null || !view.isShown() || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.height() * 2 >= view.getHeight();
    }

    /** canExpose for a view shown for duration ms; a negative duration marks one not shown yet. */
    public static boolean shouldExpose(View view, int duration) {
        return duration >= 0 && canExpose(view);
    }

    private static Bundle bookBundle(String bookId, String sensorsData, String source, TrackExtraData extra) {
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putString("sensorsData", sensorsData);
        bundle.putString("source", source);
        bundle.putString("extData", extra == null ? null : extra.saExtData);
        return bundle;
    }

    /** An element seen at a position (once: only its first exposure is meant to count). */
    public static void trackExposure(View view, String elementName, int position, String sensorsData, String code, boolean once) {
        Bundle bundle = element(elementName, position, null, sensorsData, code);
        bundle.putBoolean("once", once);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "ElementExpose", bundle);
    }

    public static void trackClick(View view, String elementName, int position, String elementSensorsData, String sensorsData,
                                  String code, boolean repeat) {
        Bundle bundle = element(elementName, position, elementSensorsData, sensorsData, code);
        bundle.putBoolean("repeat", repeat);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "ElementClick", bundle);
    }

    private static Bundle element(String elementName, int position, String elementSensorsData, String sensorsData, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("element_name", elementName);
        bundle.putInt("position", position);
        bundle.putString("element_sensors_data", elementSensorsData);
        bundle.putString("sensors_data", sensorsData);
        bundle.putString("code", code);
        return bundle;
    }

    /** Whether the view is shown and at least partly on screen. */
    public static boolean isVisibleOnScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** A card link (an offer card of a chapter's pay panel) seen. */
    public static void trackCardLinkExpose(View view, com.tormelin.bookread.text.readfile.BookChapterInfo chapter, int position,
                                           String sensorsData, String code) {
        trackChapterElement(view, "card_link", chapter, position, sensorsData, code, true);
    }

    /** A free card seen (repeat: counted again when seen again). */
    public static void trackCardFreeExpose(View view, com.tormelin.bookread.text.readfile.BookChapterInfo chapter, int position,
                                           String sensorsData, String code, boolean repeat) {
        trackChapterElement(view, "card_free", chapter, position, sensorsData, code, !repeat);
    }

    /** An element of a chapter's pay panel seen. */
    public static void trackElementExpose(View view, com.tormelin.bookread.text.readfile.BookChapterInfo chapter, int position,
                                          String sensorsData, String code) {
        trackChapterElement(view, "element", chapter, position, sensorsData, code, true);
    }

    /** The video task of a free card: seen (exposure) or tapped. */
    public static void trackVideoTask(View view, com.tormelin.bookread.text.readfile.BookChapterInfo chapter, int position,
                                      String elementSensorsData, String sensorsData, String code, boolean exposure) {
        if (view == null) {
            return;
        }
        if (exposure) {
            trackChapterElement(view, "video_task", chapter, position, sensorsData, code, true);
        } else {
            trackClick(view, "video_task", position, elementSensorsData, sensorsData, code, false);
        }
    }

    private static void trackChapterElement(View view, String element, com.tormelin.bookread.text.readfile.BookChapterInfo chapter,
                                            int position, String sensorsData, String code, boolean once) {
        if (view == null) {
            return;
        }
        Bundle bundle = element(element, position, null, sensorsData, code);
        bundle.putBoolean("once", once);
        if (chapter != null) {
            bundle.putString("bookId", chapter.bookId);
            bundle.putInt("chapterIndex", chapter.chapterIndex);
        }
        AnalyticsManager.getInstance().onEvent(view.getContext(), "ElementExpose", bundle);
    }
}
