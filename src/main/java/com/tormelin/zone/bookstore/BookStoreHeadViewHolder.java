/*
 * Shows a block's title row by putting a store_header stub in a frame and binding the row's block
 * to a BookStoreHeaderHolder. A countdown that ends in the header is passed on to the adapter's
 * listener, and exposure of the row is forwarded to the header.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.widgets.CustomCountDowView;

/**
 * A block's title row (TYPE_HEADER_ONLY) above its one-book rows: title, countdown, button and
 * watch-ad strip.
 */
public class BookStoreHeadViewHolder extends BookStoreChannelAdapter.ViewHolder<BookStoreData1> {
    public final BookStoreHeaderHolder header;

    public BookStoreHeadViewHolder(Context context) {
        super(new FrameLayout(context));
        AsyncViewStub stub = new AsyncViewStub(context, R.layout.store_header);
        ((FrameLayout) itemView).addView(stub);
        header = new BookStoreHeaderHolder(stub);
        header.disableAsyncLoad();
        // The end reaches the page through adapter.listener, which DtoFrameView answers by loading
        // the page again. While the holder has no adapter, or the adapter has no listener, the end
        // is ignored.
        header.setCountdownEndListener(new CountdownView.OnCountdownEndListener<CustomCountDowView>() {
            @Override
            public void onEnd(CustomCountDowView view) {
                if (adapter != null && adapter.listener != null) {
                    adapter.listener.onCountdownEnd();
                }
            }
        });
    }

    @Override
    protected void onBind(BookStoreData1 data, int position) {
        header.setData(data.dto);
    }

    @Override
    public void expose() {
        header.expose();
    }
}
