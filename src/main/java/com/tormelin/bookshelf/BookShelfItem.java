package com.tormelin.bookshelf;

/**
 * A cell of the shelf: a book on the shelf (a row of table book_shelf), or, with attachData set,
 * something else shown among the books (an ad: {@link ShelfAdData}).
 */
public class BookShelfItem {
    public String bookId;
    /** The book's name as the shelf shows it. */
    public String fileName;
    public String imgUrl;
    public String introduction;
    /** The link that opens the book; null when only its id is known. */
    public String href;
    public long addTime;
    public transient Object attachData;

    /** The link that opens the book: its own, else the book read online by its id. */
    public String getReadHref() {
        if (href != null && !href.isEmpty()) {
            return href;
        }
        return "ndaction:readonline(bookid=" + bookId + ")";
    }

    /** The chapter where reading stopped (the reader's read_progress), 0 when unread. */
    public int chapterIndex;
}
