package com.tormelin.favorite.data;

/**
 * A saved reading place of an online book (a row of table read_place): the chapter file, the
 * chapter, the offsets in it and the link that opened it.
 */
public class OnlineFavorite {
    public String bookId;
    public String realId;
    public String path;
    public String actionUrl;
    public int chapterIndex;
    public long location;
    public int sectOffset;
    public int actualOffset;

    public OnlineFavorite() {
    }

    public OnlineFavorite(OnlineFavorite other) {
        bookId = other.bookId;
        realId = other.realId;
        path = other.path;
        actionUrl = other.actionUrl;
        chapterIndex = other.chapterIndex;
        location = other.location;
        sectOffset = other.sectOffset;
        actualOffset = other.actualOffset;
    }

    /** A place without a book or a negative chapter is of no use. */
    public boolean isInvalid() {
        return bookId == null || bookId.isEmpty() || chapterIndex < 0;
    }

    public String getBookId() {
        return bookId;
    }

    public String getAbsolutePath() {
        return path;
    }

    public String getPrimevalUrl() {
        return actionUrl;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getLocation() {
        return location;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    public int getActualOffset() {
        return actualOffset;
    }
}
