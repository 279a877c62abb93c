package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S52: its books in 1 column. */
public class BookStoreS52ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS52ViewHolder(Context context) {
        super(context, 1);
    }
}
