package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H1: its books in 1 column. */
public class BookStoreH1ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH1ViewHolder(Context context) {
        super(context, 1);
    }
}
