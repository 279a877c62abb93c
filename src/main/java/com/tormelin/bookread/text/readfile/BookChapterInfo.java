package com.tormelin.bookread.text.readfile;

/** One chapter as the reader holds it: which book and chapter it is. */
public class BookChapterInfo {
    public String bookId;
    public int chapterIndex;
}
