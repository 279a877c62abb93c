package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S2: its books in 2 columns. */
public class BookStoreS2ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS2ViewHolder(Context context) {
        super(context, 2);
    }
}
