package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S14: its books in 2 columns. */
public class BookStoreS14ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS14ViewHolder(Context context) {
        super(context, 2);
    }
}
