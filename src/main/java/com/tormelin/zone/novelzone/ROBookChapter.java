package com.tormelin.zone.novelzone;

import com.tormelin.netprotocol.ProtocolData;

/** One chapter of an online book's chapter list. */
public class ROBookChapter {
    public String bookId;
    public String chapterId;
    public String chapterName;
    public int chapterIndex;
    public int price;
    /** Charged and not bought by this user when the list was read. */
    public boolean isCharge;

    public static ROBookChapter of(String bookId, ProtocolData.ChapterItem item) {
        ROBookChapter chapter = new ROBookChapter();
        chapter.bookId = bookId;
        chapter.chapterId = item.chapterId;
        chapter.chapterName = item.chapterName;
        chapter.chapterIndex = item.chapterIndex;
        chapter.price = item.price;
        chapter.isCharge = item.isCharge;
        return chapter;
    }
}
