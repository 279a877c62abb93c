package com.tormelin.zone;

import android.net.Uri;

import com.tormelin.zone.ndaction.ActionEntity;

/** Reads the book a chapter-list URL (an nd action or a web link with bookid=) points at. */
public class ChapterUrlHelper {

    /** The book id in the URL; a bare id is returned as it is. */
    public static String parse(String url) {
        if (url == null || url.isEmpty() || url.matches("\\d+")) {
            return url;
        }
        if (url.startsWith("ndaction:")) {
            ActionEntity entity = ActionEntity.parse(url, "ndaction:");
            return entity == null ? null : entity.getParam("bookid");
        }
        return Uri.parse(url).getQueryParameter("bookid");
    }
}
