package com.tormelin.zone;

import com.tormelin.zone.novelzone.ROBookChapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The chapter list of an online book, filled a page (100 chapters) at a time. */
public class ROBookChapters {
    public final String bookId;
    public volatile String bookName;
    /** Chapters in the book (-1 until a page was read). */
    public volatile int total = -1;
    private final Map<Integer, ROBookChapter> chapters = new ConcurrentHashMap<>();

    public ROBookChapters(String bookId) {
        this.bookId = bookId;
    }

    public ROBookChapter getChapter(int index) {
        return chapters.get(index);
    }

    public void put(ROBookChapter chapter) {
        chapters.put(chapter.chapterIndex, chapter);
    }
}
