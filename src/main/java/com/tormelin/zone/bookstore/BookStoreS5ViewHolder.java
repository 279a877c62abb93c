package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S5: its books in 1 column. */
public class BookStoreS5ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS5ViewHolder(Context context) {
        super(context, 1);
    }
}
