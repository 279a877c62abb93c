/*
 * Shows the language list in a RecyclerView and marks at most one row as selected. The selection
 * is one object compared by reference, and setSelectItem does not rebind rows, so the mark only
 * moves on the next bind. Every row shares one click listener, which learns the clicked language
 * from the row's tag.
 */
package com.tormelin.mvp.changelanguage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The languages, one row each, the selected one marked; a row carries its LangInfo as the
 * style_click_wrap_data tag for the click listener.
 */
public class ChangeLanguageAdapter extends RecyclerView.Adapter<ChangeLanguageAdapter.Holder> {
    private final LayoutInflater inflater;
    private List<ProtocolData.LangInfo> data = new ArrayList<>();
    private ProtocolData.LangInfo selected;
    private View.OnClickListener itemClickListener;

    public ChangeLanguageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDataArray(List<ProtocolData.LangInfo> list) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        // The given list is kept, not copied.
        data = list == null ? new ArrayList<ProtocolData.LangInfo>() : list;
        notifyDataSetChanged();
    }

    public void setSelectItem(ProtocolData.LangInfo item) {
        selected = item;
    }

    public List<ProtocolData.LangInfo> getSelectItems() {
        // An immutable list of zero or one item: empty when nothing is selected.
        return selected == null ? Collections.<ProtocolData.LangInfo>emptyList() : Collections.singletonList(selected);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_change_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProtocolData.LangInfo item = data.get(position);
        holder.name.setText(item.langName);
        // Identity comparison: an equal LangInfo from a fresh reply passed to setDataArray is not
        // marked until setSelectItem gets that same object.
        holder.itemView.setSelected(item == selected);
        // The shared listener reads this tag to know which language the clicked row holds.
        holder.itemView.setTag(R.id.style_click_wrap_data, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.lang_name);
        }
    }
}
