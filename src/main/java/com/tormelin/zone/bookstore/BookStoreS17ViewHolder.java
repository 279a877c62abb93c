package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S17: its books in 1 column. */
public class BookStoreS17ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS17ViewHolder(Context context) {
        super(context, 1);
    }
}
