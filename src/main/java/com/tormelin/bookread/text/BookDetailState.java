package com.tormelin.bookread.text;

import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.bookdetail.data.DetailHelper;
import com.tormelin.mvp.IModel;

import java.util.ArrayList;

public class BookDetailState implements IModel {
    public boolean typeOne;
    public boolean enabled;
    public boolean visible;
    public String title;
    public String cover;
    public String author;
    public String category;
    public String tags;
    public String filterKey;
    public String sortKey;
    public String summary;
    public String source;
    public int count;
    public String subtitle;
    public int pageCount;
    public int chapterCount;
    public long updateTime;
    public int status;

    /** The book is on the shelf / its updates are subscribed to (when the reader opened). */
    public boolean onShelf;
    public boolean subscribed;
    /** Text was handed over with the state (not only a path). */
    public boolean hasContent;

    public boolean showBookList = false;
    public ArrayList<BookDetailData> bookList;

    /**
     * Leaves typeOne unchanged.
     */
    public void reset() {
        showBookList = false;
        bookList = null;
    }

    public void applyType(int type) {
        // Type 1 sets typeOne. Type 2 loads the book list. Any other type clears both flags and
        // the list.
        bookList = null;
        typeOne = type == 1;
        showBookList = type == 2;
        if (showBookList) {
            bookList = DetailHelper.INSTANCE.getBookList();
        }
    }

    /** The book's writer, when the file names one (an EPUB's dc:creator). */
    public String writer;
}
