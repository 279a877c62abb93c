package com.tormelin.zone.bookstore;

import android.content.Context;

/**
 * The title row of the end-of-book recommendations: a block title row like the store's.
 */
public class BookStoreEndRecommendHeadViewHolder extends BookStoreHeadViewHolder {
    public BookStoreEndRecommendHeadViewHolder(Context context) {
        super(context);
    }
}
