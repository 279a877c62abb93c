package com.tormelin.zone.bookstore;

import android.content.Context;

/** Block style S15: its books in 4 columns. */
public class BookStoreS15ViewHolder extends BookStoreBlockViewHolder {
    public BookStoreS15ViewHolder(Context context) {
        super(context, 4);
    }
}
