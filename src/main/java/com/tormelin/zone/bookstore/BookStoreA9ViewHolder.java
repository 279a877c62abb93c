package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style A9: its books in 2 columns. */
public class BookStoreA9ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreA9ViewHolder(Context context) {
        super(context, 2);
    }
}
