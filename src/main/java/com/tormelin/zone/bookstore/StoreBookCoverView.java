/*
 * Shows a book's cover image in the store.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A book's cover in the store, loaded from the book's image URL.
 */
public class StoreBookCoverView extends AppCompatImageView {
    public StoreBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(ProtocolData.BookInfoViewDto book) {
        // The placeholder goes on first, so a reused view does not show the previous book's cover
        // while the new one loads.
        setImageResource(R.drawable.store_cover_default);
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(book.img, R.drawable.store_cover_default, this);
    }
}
