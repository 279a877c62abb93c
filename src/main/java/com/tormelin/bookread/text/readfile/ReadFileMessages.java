package com.tormelin.bookread.text.readfile;

import com.tormelin.bookdetail.data.BookDetailData;

import java.util.ArrayList;

/** What the reader is handed with the book to open. */
public class ReadFileMessages {
    /** The list of books of the book-list mode (opened from the detail screen with receptpage 2). */
    public static class BookReadData {
        public final ArrayList<BookDetailData> books;

        public BookReadData(ArrayList<BookDetailData> books) {
            this.books = books;
        }
    }
}
