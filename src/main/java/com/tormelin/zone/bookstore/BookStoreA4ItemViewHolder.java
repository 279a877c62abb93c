package com.tormelin.zone.bookstore;

import android.content.Context;

/** One book of a style A4 block per row. */
public class BookStoreA4ItemViewHolder extends BookStoreChannelAdapter.BookRowViewHolder {
    public BookStoreA4ItemViewHolder(Context context) {
        super(context);
    }
}
