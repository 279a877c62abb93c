package com.tormelin.zone.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a data array, whose holders bind one item each; items can be selected.
 */
public abstract class AbsRecycleViewAdapter<D, VH extends AbsRecycleViewHolder<D>> extends RecyclerView.Adapter<VH> {
    public final Context context;
    public final List<D> dataArray = new ArrayList<>();
    public final List<D> selectItems = new ArrayList<>();

    public AbsRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setDataArray(List<D> data) {
        dataArray.clear();
        if (data != null) {
            dataArray.addAll(data);
        }
        notifyDataSetChanged();
    }

    public D getItem(int position) {
        return dataArray.get(position);
    }

    @Override
    public int getItemCount() {
        return dataArray.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The row carries its item and position for the item click listener, which it is given
        // when one is set (a holder may set its own after).
        holder.data = getItem(position);
        holder.itemView.setTag(com.tormelin.R.id.style_click_wrap_data, getItem(position));
        holder.itemView.setTag(com.tormelin.R.id.style_click_position, position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }
        holder.bindData(getItem(position), position);
        if (updateListener != null) {
            updateListener.onViewUpdate(false);
        }
    }

    /** Shows the adapter's items in the list, in a row when the list has no layout yet. */
    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        }
        recyclerView.setAdapter(this);
    }

    /** Makes the item the one selected; false when it is not among the items. */
    public boolean setSelectItem(D item) {
        if (!dataArray.contains(item)) {
            return false;
        }
        selectItems.clear();
        selectItems.add(item);
        updateSelectState(item);
        return true;
    }

    /** Called for an item that has just been selected. */
    public void updateSelectState(D item) {
    }

    public List<D> getSelectItems() {
        return selectItems;
    }

    public void updateDataSetChange() {
        notifyDataSetChanged();
    }

    /** Told of a tap on an item's view (the holder sets it on the views it makes). */
    public android.view.View.OnClickListener itemClickListener;

    public void setItemClickListener(android.view.View.OnClickListener listener) {
        itemClickListener = listener;
        notifyDataSetChanged();
    }

    public boolean isSelected(D item) {
        return selectItems.contains(item);
    }

    public List<D> getItems() {
        return dataArray;
    }

    /** Day (true) or night mode of the items. */
    public boolean dayMode = true;

    /** Told after the items were bound, when a host must measure them again (may be null). */
    public com.tormelin.bookread.text.readfile.ViewParagraph.ViewUpdateListener updateListener;

    public void setDayModeWork(boolean dayMode) {
        if (this.dayMode != dayMode) {
            this.dayMode = dayMode;
            notifyDataSetChanged();
        }
    }

    public void setUpdateListener(com.tormelin.bookread.text.readfile.ViewParagraph.ViewUpdateListener listener) {
        this.updateListener = listener;
    }
}
