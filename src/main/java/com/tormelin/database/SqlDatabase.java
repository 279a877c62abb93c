package com.tormelin.database;

import com.tormelin.zone.novelzone.ChapterDownloadUtil;

import java.io.File;

/**
 * What is known of a book's downloaded chapters: the prices the reader kept for charged chapters
 * (so a chapter bought since is fetched again rather than shown locked).
 */
public class SqlDatabase {
    /** Forgets the book's charged-chapter records; downloaded texts stay. */
    public void clearRecord(String bookId) {
        File[] files = ChapterDownloadUtil.bookDir(bookId).listFiles((dir, name) -> name.endsWith(".charge.json"));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
