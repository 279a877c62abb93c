package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A6: its books in 3 columns. */
public class BookStoreA6ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA6ViewHolder(Context context) {
        super(context, 3);
    }
}
