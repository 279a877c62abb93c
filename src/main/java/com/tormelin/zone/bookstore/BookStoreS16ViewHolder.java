package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S16: its books in 4 columns. */
public class BookStoreS16ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS16ViewHolder(Context context) {
        super(context, 4);
    }
}
