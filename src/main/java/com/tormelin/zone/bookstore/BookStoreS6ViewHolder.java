package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S6: its books in 3 columns. */
public class BookStoreS6ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS6ViewHolder(Context context) {
        super(context, 3);
    }
}
