package com.tormelin.bookread.text.readfile.cache;

import android.util.SparseIntArray;

/** Pager positions kept per chapter index while a book is read. */
public class ReadingViewStateCache {
    private final SparseIntArray positions = new SparseIntArray();

    /** The saved position of the chapter, 0 when none was saved. */
    public int getPosition(int chapterIndex) {
        return positions.get(chapterIndex, 0);
    }

    public void savePosition(int chapterIndex, int position) {
        positions.put(chapterIndex, position);
    }
}
