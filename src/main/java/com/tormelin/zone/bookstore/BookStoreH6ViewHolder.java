package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H6: its books in 3 columns. */
public class BookStoreH6ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH6ViewHolder(Context context) {
        super(context, 3);
    }
}
