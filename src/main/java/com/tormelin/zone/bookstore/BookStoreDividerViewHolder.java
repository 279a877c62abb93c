package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;

/**
 * A spacer row: its height is the negated row code (codes below TYPE_SPACER), else none.
 */
public class BookStoreDividerViewHolder extends BookStoreChannelAdapter.ViewHolder<BookStoreData1> {
    public BookStoreDividerViewHolder(Context context) {
        super(new View(context));
    }

    @Override
    protected void onBind(BookStoreData1 data, int position) {
        itemView.getLayoutParams().height = data.code < BookStoreData1.TYPE_SPACER ? -data.code : 0;
        itemView.requestLayout();
    }
}
