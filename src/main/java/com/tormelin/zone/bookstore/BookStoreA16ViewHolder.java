package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A16: its books in 4 columns. */
public class BookStoreA16ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA16ViewHolder(Context context) {
        super(context, 4);
    }
}
