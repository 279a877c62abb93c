/*
 * Shows choices as centred chip TextViews in a RecyclerView. setDataArray replaces the items and
 * setSelectItem marks one, and both redraw every row. Clicks go to one shared listener, which
 * reads the clicked choice from the view's tag under style_click_wrap_data. A subclass changes
 * only getName to show other item types.
 */
package com.tormelin.bookplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.tts.TtsApi;

import java.util.ArrayList;
import java.util.List;

/** The engine choices of the listen panel: one chip each, the chosen one selected. */
public class TtsShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final List<Object> items = new ArrayList<>();
    protected Object selected;
    protected View.OnClickListener itemClickListener;

    public TtsShowAdapter(Context context, int style) {
        this.context = context;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDataArray(List<?> data) {
        items.clear();
        // The items are copied into this adapter's own list, so later adds or removals on data do
        // not reach it.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelectItem(Object item) {
        selected = item;
        notifyDataSetChanged();
    }

    protected String getName(Object item) {
        // Items must be TtsApi here, or the cast fails; a subclass with other item types overrides
        // this.
        return ((TtsApi) item).getName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = com.tormelin.frame.Utils.dpToPx(context, 8);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.listen_chip);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(getName(item));
        // Compares identity, not equals: a chip is selected only when it holds the very object
        // passed to setSelectItem.
        view.setSelected(item == selected);
        view.setTag(R.id.style_click_wrap_data, item);
        view.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
