package com.tormelin.bookread.text.readfile;

/** A screen that shows a chapter: the chapter being read, or null. */
public interface BookChapterHost {
    BookChapterInfo getCurrentBookChapterInfo();
}
