package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H3: its books in 3 columns. */
public class BookStoreH3ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH3ViewHolder(Context context) {
        super(context, 3);
    }
}
