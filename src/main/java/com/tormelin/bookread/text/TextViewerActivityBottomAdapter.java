/*
 * Builds RecyclerView rows for the reader menu from the ItemType values given to the constructor,
 * in that order. Each bound row is a TextView that takes the type's label and view id and keeps
 * its Item as a tag under R.id.style_click_wrap_data; the click handler reads the tag back and
 * reports the type to the listener.
 */
package com.tormelin.bookread.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader menu's entries as a list: the bottom row (listen, day/night, settings) and the list
 * the top-right button opens (chapters, auto-scroll). Each item view carries its Item
 * under R.id.style_click_wrap_data.
 */
public class TextViewerActivityBottomAdapter extends RecyclerView.Adapter<TextViewerActivityBottomAdapter.Holder> {

    /**
     * Each type pairs a label string with the view id its row gets; View.NO_ID marks rows without
     * an id of their own.
     */
    public enum ItemType {
        AUDIO(R.string.reader_menu_audio, View.NO_ID),
        DAY_MODE(R.string.reader_menu_day_mode, View.NO_ID),
        SETTING(R.string.reader_menu_setting, View.NO_ID),
        CHAPTERS(R.string.reader_chapters, R.id.reader_chapters),
        AUTO_SCROLL(R.string.reader_auto_scroll, R.id.reader_auto_scroll);

        final int label;
        final int viewId;

        ItemType(int label, int viewId) {
            this.label = label;
            this.viewId = viewId;
        }
    }

    public static class Item {
        public final ItemType type;

        public Item(ItemType type) {
            this.type = type;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemType type);
    }

    private final List<Item> items = new ArrayList<>();
    private final OnItemClickListener listener;

    /**
     * Items follow the order of the types given, and a repeated type gives a repeated row.
     */
    public TextViewerActivityBottomAdapter(OnItemClickListener listener, ItemType... types) {
        this.listener = listener;
        for (ItemType type : types) {
            items.add(new Item(type));
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        // The cast requires reader_menu_item's root view to be a TextView.
        TextView view = (TextView) holder.itemView;
        // CHAPTERS and AUTO_SCROLL rows take R.id.reader_chapters and R.id.reader_auto_scroll; the
        // other rows get View.NO_ID.
        view.setId(item.type.viewId);
        view.setText(item.type.label);
        view.setTag(R.id.style_click_wrap_data, item);
        // The Item is read from the tag when the click happens, so a recycled row reports the item
        // it was last bound to.
        view.setOnClickListener(v -> listener.onItemClick(((Item) v.getTag(R.id.style_click_wrap_data)).type));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
