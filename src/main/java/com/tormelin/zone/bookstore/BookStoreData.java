package com.tormelin.zone.bookstore;

/**
 * Base of the store page's row data: which row type it is shown as.
 */
public class BookStoreData {
    public int viewType;
}
