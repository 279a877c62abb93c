/*
 * Turns a list of tag strings into store_tag_item labels, one per tag, through the
 * AbsRecycleViewAdapter base.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.R;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/**
 * A book's tags, one label each, in a row.
 */
public class StoreTagAdapter extends AbsRecycleViewAdapter<String, StoreTagAdapter.TagViewHolder> {
    public StoreTagAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params written on the item layout's root are
        // not applied.
        return new TagViewHolder(View.inflate(context, R.layout.store_tag_item, null));
    }

    public static class TagViewHolder extends AbsRecycleViewHolder<String> {
        public TagViewHolder(View itemView) {
            super(itemView, 0);
        }

        /**
         * The item layout's root view must be a TextView, as the cast requires. Each tag string
         * becomes its text.
         */
        @Override
        public void bindData(String tag, int position) {
            ((TextView) itemView).setText(tag);
        }
    }
}
