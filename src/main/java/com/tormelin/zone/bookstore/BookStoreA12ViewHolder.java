package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A12: its books in 1 column. */
public class BookStoreA12ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA12ViewHolder(Context context) {
        super(context, 1);
    }
}
