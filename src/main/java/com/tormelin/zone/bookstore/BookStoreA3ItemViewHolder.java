package com.tormelin.zone.bookstore;

import android.content.Context;

/** One book of a style A3 block per row. */
public class BookStoreA3ItemViewHolder extends BookStoreChannelAdapter.BookRowViewHolder {
    public BookStoreA3ItemViewHolder(Context context) {
        super(context);
    }
}
