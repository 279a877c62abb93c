/*
 * Each row is a plain TextView made in code with 10 dp padding on every side. The holder fills it
 * from an error type, prefixing one marker or another and picking the text colour by whether the
 * base adapter's isSelected reports that type.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/** The error types of a translation report, one a row; the selected one is shown checked. */
public class TranslateErrorTypeAdapter extends AbsRecycleViewAdapter<ProtocolData.ErrorType, TranslateErrorTypeAdapter.TypeHolder> {
    public TranslateErrorTypeAdapter(Context context, int style) {
        super(context);
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Converts 10 dp to pixels with the screen density, truncated by the int cast; for
        // example, at density 2.75 the padding is 27 px.
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return new TypeHolder(text);
    }

    class TypeHolder extends AbsRecycleViewHolder<ProtocolData.ErrorType> {
        TypeHolder(TextView view) {
            super(view, 0);
        }

        @Override
        public void bindData(ProtocolData.ErrorType data, int position) {
            // Read once, so the marker, the colour and the view state below all follow the same
            // answer.
            boolean selected = isSelected(data);
            ((TextView) itemView).setText((selected ? "\u25C9 " : "\u25CB ") + data.name);
            ((TextView) itemView).setTextColor(selected ? Color.parseColor("#3399ff") : Color.parseColor("#999999"));
            // Sets the row's selected state to match the marker and colour, so anything keyed on
            // view state agrees with them.
            itemView.setSelected(selected);
        }
    }
}
