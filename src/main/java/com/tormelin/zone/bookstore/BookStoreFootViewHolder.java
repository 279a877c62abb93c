package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.Utils;

/**
 * The last row while a page has more to load: shows that more is loading and, once bound, asks
 * the page for it.
 */
public class BookStoreFootViewHolder extends BookStoreChannelAdapter.ViewHolder<BookStoreData1> {
    public BookStoreFootViewHolder(Context context) {
        super(new TextView(context));
        TextView text = (TextView) itemView;
        text.setGravity(Gravity.CENTER);
        int padding = Utils.dpToPx(context, 12f);
        text.setPadding(0, padding, 0, padding);
        text.setText(R.string.store_loading_more);
    }

    @Override
    protected void onBind(BookStoreData1 data, int position) {
        if (adapter != null && adapter.listener != null) {
            adapter.listener.onLoadMore();
        }
    }
}
