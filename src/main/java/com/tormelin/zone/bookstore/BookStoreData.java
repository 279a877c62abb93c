package com.tormelin.zone.bookstore;

/**
 * Base of the store page's row data: which row type it is shown as.
 */
public class BookStoreData {
    public int viewType;

    public BookStoreData() {
    }

    public BookStoreData(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /** Where the row's analytics events come from; none by default. */
    public String getTrackPosition() {
        return "";
    }
}
