/*
 * Backs a RecyclerView of fonts. setDataArray copies fonts into the adapter's own list, and
 * onCreateViewHolder inflates each row and tags the row with its holder. A row click goes to
 * whatever listener is set at that moment. onBindViewHolder fills the row from its font and tags
 * the row with that font, so the listener can read both from the clicked view. The marked row is
 * kept as an index into items. setSelectItem finds that index and redraws, while setSelectPosition
 * only stores it.
 */
package com.tormelin.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * The font list of the typeface screen and the font picker: name, price and buy/download state
 * of each font, and a mark on the selected one. An item's view carries its holder (tag
 * R.id.style_view_holder) and its font (tag R.id.style_click_wrap_data) for the click listener.
 */
public class SettingFontPayAdapter extends RecyclerView.Adapter<SettingFontPayAdapter.FontPayViewHolder> {
    private final Context context;
    private final List<ProtocolData.FontInfo> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    /**
     * Is -1 after setSelectItem with a font not in the list, and then no row is marked.
     */
    private int selectPosition;

    public SettingFontPayAdapter(Context context, int selectPosition) {
        this.context = context;
        this.selectPosition = selectPosition;
    }

    public static class FontPayViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView priceView;
        public final TextView buyView;
        public final View selectedView;
        private ProtocolData.FontInfo data;

        public FontPayViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.font_name);
            priceView = itemView.findViewById(R.id.font_price);
            buyView = itemView.findViewById(R.id.font_buy);
            selectedView = itemView.findViewById(R.id.font_selected);
        }

        public ProtocolData.FontInfo getData() {
            return data;
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public List<ProtocolData.FontInfo> getItems() {
        return items;
    }

    /** A null list empties the adapter. */
    public void setDataArray(List<ProtocolData.FontInfo> fonts) {
        // Copies the fonts, so later changes to the caller's list do not reach the adapter.
        items.clear();
        if (fonts != null) {
            items.addAll(fonts);
        }
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        // Does not notify, so the mark moves only when rows are next bound.
        selectPosition = position;
    }

    public void setSelectItem(ProtocolData.FontInfo font) {
        // indexOf relies on FontInfo's equals. A font that is not found gives -1.
        selectPosition = items.indexOf(font);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FontPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_font_pay, parent, false);
        FontPayViewHolder holder = new FontPayViewHolder(view);
        view.setTag(R.id.style_view_holder, holder);
        // The field is read at click time, so a listener set after the rows were created still
        // gets the clicks. With no listener set, clicks are dropped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FontPayViewHolder holder, int position) {
        ProtocolData.FontInfo font = items.get(position);
        holder.data = font;
        holder.itemView.setTag(R.id.style_click_wrap_data, font);
        // Falls back to fontName when showName is null or empty.
        holder.nameView.setText(TextUtils.isEmpty(font.showName) ? font.fontName : font.showName);
        // For example, price 30 with hasBuy false shows the price, while a bought font or a price
        // of 0 or less hides it.
        boolean forSale = !font.hasBuy && font.price > 0;
        holder.priceView.setVisibility(forSale ? View.VISIBLE : View.GONE);
        holder.priceView.setText(context.getString(R.string.font_price_coins, font.price));
        // The buy button hides for price -3, for a name LocalFonts reports as a system font, for
        // price -5, or for a progress strictly between 0 and 100. A progress of 0 or 100 alone
        // leaves it shown.
        boolean installed = font.price == -3 || LocalFonts.isSystemFont(font.fontName);
        boolean downloading = font.price == -5 || (font.downloadProgress > 0 && font.downloadProgress < 100);
        holder.buyView.setVisibility(installed || downloading ? View.GONE : View.VISIBLE);
        // Bought fonts get the download label, and all others get the buy label.
        holder.buyView.setText(font.hasBuy ? R.string.font_download : R.string.font_buy);
        holder.selectedView.setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
