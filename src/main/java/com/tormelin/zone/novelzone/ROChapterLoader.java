package com.tormelin.zone.novelzone;

import java.util.Map;

/** The reader's download of an online book's chapters (see RoChapterDownloadFactory). */
public interface ROChapterLoader {
    /**
     * Downloads page pageNum (1-based) of pageSize chapters of the book from its chapter link url;
     * actParams are the parameters of the action that asked for it (may be null), source who asked.
     */
    void loadChapters(String bookId, String url, String bookName, int pageNum, int pageSize,
                      Map<String, String> actParams, String source);

    /** True when the book's chapter (0-based) is downloaded. */
    boolean isChapterReady(String bookId, int chapterIndex);
}
