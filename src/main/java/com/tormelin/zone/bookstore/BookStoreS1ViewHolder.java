package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S1: its books in 1 column. */
public class BookStoreS1ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS1ViewHolder(Context context) {
        super(context, 1);
    }
}
