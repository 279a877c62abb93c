package com.tormelin.zone.push;

import com.tormelin.storage.KVFactory;

/**
 * How often chapter-update pushes are polled; longer while offline.
 */
public class ChapterPushHelper {
    private static final String KEY = "push_interval";

    public static void setPushInterval(long intervalMillis) {
        KVFactory.getByName("SYSTEM_SETTING").putLong(KEY, intervalMillis);
    }

    public static long getPushInterval() {
        return KVFactory.getByName("SYSTEM_SETTING").getLong(KEY, 57600000L);
    }

    /** Per book (suffix: the book id): the last chapter a chapter push handled. */
    public static final String NOTICE_KEY_PREFIX = "push_notice_";

    /** The book's chapter update row, or null. */
    public static com.tormelin.bookread.cdl.CdlInfo getChapterInfo(String bookId) {
        return com.tormelin.db.AppDBHelper.getCdlInfoDao().find(bookId);
    }

    /** Records the last chapter (0-based) a chapter push has handled for the book. */
    public static void updateChapterInfo(String bookId, int chapterIndex) {
        KVFactory.getByName("SYSTEM_SETTING").putInt(NOTICE_KEY_PREFIX + bookId, chapterIndex);
    }
}
