package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style H2: its books in 2 columns. */
public class BookStoreH2ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreH2ViewHolder(Context context) {
        super(context, 2);
    }
}
