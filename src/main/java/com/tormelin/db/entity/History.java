package com.tormelin.db.entity;

/**
 * A book in the reading history: the chapter link last read and the book's local file.
 */
public class History {
    public String bookID;
    public String chapterURL;
    public String filePath;

    public String getBookID() {
        return bookID;
    }
}
