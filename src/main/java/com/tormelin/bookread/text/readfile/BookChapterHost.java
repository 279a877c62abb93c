package com.tormelin.bookread.text.readfile;

/** A screen that shows a chapter: the chapter being read, or null. It is the ReadInfoProvider too. */
public interface BookChapterHost extends ReadInfoProvider {
    BookChapterInfo getCurrentBookChapterInfo();

    @Override
    default BookChapterInfo getReadInfo() {
        return getCurrentBookChapterInfo();
    }
}
