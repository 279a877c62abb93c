package com.tormelin.bookread.text.readfile;

import android.content.Context;

/** A screen showing a chapter (the reader); get(...) asks the screen for it. */
public interface ReadInfoProvider {
    BookChapterInfo getReadInfo();

    /** The chapter the screen shows, or null when it shows none. */
    static BookChapterInfo get(Context context) {
        return context instanceof ReadInfoProvider ? ((ReadInfoProvider) context).getReadInfo() : null;
    }
}
