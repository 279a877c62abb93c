package com.tormelin.zone.bookstore;

import android.content.Context;

/** One book of a style A5 block per row. */
public class BookStoreA5ItemViewHolder extends BookStoreChannelAdapter.BookRowViewHolder {
    public BookStoreA5ItemViewHolder(Context context) {
        super(context);
    }
}
