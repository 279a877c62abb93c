package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A10: its books in 3 columns. */
public class BookStoreA10ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA10ViewHolder(Context context) {
        super(context, 3);
    }
}
