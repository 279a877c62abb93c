package com.tormelin.bookread.text.readfile;

import android.app.Activity;

import com.tormelin.bookread.text.TextViewerActivity;

/** Which chapter the reader's chapter-end ad belongs to. */
public class BannerAdResult {

    /** The chapter the reader shows now (its end ad is the one on screen); null off the reader. */
    public static BookChapterInfo getAdChapter(Activity activity) {
        if (activity instanceof TextViewerActivity && ((TextViewerActivity) activity).getTextDraw() != null) {
            return ((TextViewerActivity) activity).getTextDraw().getCurrentChapterInfo();
        }
        return null;
    }
}
