package com.tormelin.share;

/** What is shared: the book and the kind of share (1: a book). */
public class ShareData {
    public final int from;
    public String bookId;
    public int type;

    public ShareData(int from) {
        this.from = from;
    }
}
