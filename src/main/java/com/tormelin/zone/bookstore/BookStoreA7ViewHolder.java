package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A7: its books in 4 columns. */
public class BookStoreA7ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA7ViewHolder(Context context) {
        super(context, 4);
    }
}
