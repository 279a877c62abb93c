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

    // ---- read-online action (ReadOnlineNdAction)

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean isCharge() {
        return isCharge;
    }

    /** The chapter's file name without extension: its index. */
    public String getFileName() {
        return String.valueOf(chapterIndex);
    }

    public String getExtension() {
        return ".txt";
    }

    /** Where the chapter's text is fetched, against ChapterApi.getBaseUrl(): "?actionid=1017&BookId=..&ChapterId=..". */
    public String getUrl() {
        String url = new com.tormelin.netprotocol.netreader.NetWriter().append("BookId", bookId).append("ChapterId", chapterId)
                .url(NovelReadService.PROTOCOL_CHAPTER);
        return url.substring(url.indexOf('?'));
    }
}
