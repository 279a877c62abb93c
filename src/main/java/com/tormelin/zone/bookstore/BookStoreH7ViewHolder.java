package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H7: its books in 1 column. */
public class BookStoreH7ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH7ViewHolder(Context context) {
        super(context, 1);
    }
}
