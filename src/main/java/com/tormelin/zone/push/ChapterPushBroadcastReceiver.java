package com.tormelin.zone.push;

import com.tormelin.bookread.book.Book;
import com.tormelin.storage.KVFactory;
import com.tormelin.zone.novelzone.ROChapterLoader;
import com.tormelin.zone.novelzone.RoChapterDownloadFactory;

/**
 * What chapter pushes have done for a book: the last chapter handled, and whether a chapter is
 * downloaded (asked of the reader's chapter download).
 */
public class ChapterPushBroadcastReceiver {

    /** The last chapter (0-based) a chapter push handled for the book, -1 when none. */
    public static int getNoticePageNum(String bookId) {
        return KVFactory.getByName("SYSTEM_SETTING").getInt(ChapterPushHelper.NOTICE_KEY_PREFIX + bookId, -1);
    }

    /** True when the reader has the book's chapter (0-based) downloaded. */
    public static boolean isChapterReady(Book book, int chapterIndex) {
        ROChapterLoader loader = RoChapterDownloadFactory.getLoader(book.getId());
        return loader != null && loader.isChapterReady(book.getId(), chapterIndex);
    }
}
