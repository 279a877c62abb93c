package com.tormelin.zone.novelzone;

/** What the reader was opened with for an online book: the book and the link it came from. */
public class NovelReadPara {
    public final String bookId;
    public final String bookName;
    public final String primevalUrl;

    public NovelReadPara(String bookId, String bookName, String primevalUrl) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.primevalUrl = primevalUrl;
    }
}
