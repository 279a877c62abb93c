package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H4: its books in 4 columns. */
public class BookStoreH4ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH4ViewHolder(Context context) {
        super(context, 4);
    }
}
