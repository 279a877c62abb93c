package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H5: its books in 2 columns. */
public class BookStoreH5ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH5ViewHolder(Context context) {
        super(context, 2);
    }
}
