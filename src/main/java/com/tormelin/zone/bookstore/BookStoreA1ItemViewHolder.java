package com.tormelin.zone.bookstore;

import android.content.Context;

/** One book of a style A1 block per row. */
public class BookStoreA1ItemViewHolder extends BookStoreChannelAdapter.BookRowViewHolder {
    public BookStoreA1ItemViewHolder(Context context) {
        super(context);
    }
}
