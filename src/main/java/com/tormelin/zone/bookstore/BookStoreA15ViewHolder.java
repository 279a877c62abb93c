package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A15: its books in 2 columns. */
public class BookStoreA15ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA15ViewHolder(Context context) {
        super(context, 2);
    }
}
