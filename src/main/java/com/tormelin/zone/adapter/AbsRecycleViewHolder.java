package com.tormelin.zone.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder of AbsRecycleViewAdapter: binds one item at a position.
 */
public abstract class AbsRecycleViewHolder<D> extends RecyclerView.ViewHolder {
    public final int type;

    public AbsRecycleViewHolder(View itemView, int type) {
        super(itemView);
        this.type = type;
    }

    public abstract void bindData(D data, int position);
}
