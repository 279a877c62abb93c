package com.tormelin.bookread.cdl;

/**
 * What the server last said about a book's chapters: how many there are, how many are new, the
 * last one's name and when it came, and whether the book counts as recently updated (isFull).
 */
public class CdlInfo {
    public Long id;
    public String bookId;
    public String bookName;
    public int type;
    public long updateTime;
    public String purchaseUrl;
    public boolean isFull;
    public int chapterNum;
    public int newChapterCount;
    public String lastChapterName;

    public CdlInfo() {
    }

    public CdlInfo(Long id, String bookId, String bookName, int type, long updateTime, String purchaseUrl,
                   boolean isFull, int chapterNum, int newChapterCount, String lastChapterName) {
        this.id = id;
        this.bookId = bookId;
        this.bookName = bookName;
        this.type = type;
        this.updateTime = updateTime;
        this.purchaseUrl = purchaseUrl;
        this.isFull = isFull;
        this.chapterNum = chapterNum;
        this.newChapterCount = newChapterCount;
        this.lastChapterName = lastChapterName;
    }

    /** The chapter a chapter push may open at (-1 none), and whether its chapter was not ready. */
    public int pushIndex = -1;
    public boolean pushFailed;
}
