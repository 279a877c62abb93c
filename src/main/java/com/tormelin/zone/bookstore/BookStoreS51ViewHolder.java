package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S51: its books in 1 column. */
public class BookStoreS51ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS51ViewHolder(Context context) {
        super(context, 1);
    }
}
