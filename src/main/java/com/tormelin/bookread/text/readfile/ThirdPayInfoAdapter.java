/*
 * Shows each pay option as a text item labelled with the option's title. It reuses the shared
 * text-item adapter for binding and its plain text holder.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.widget.TextView;

import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.zone.adapter.TextItemAdapter;

/** The pay panel's ways to pay as tabs (the classic style): the selected one is outlined. */
public class ThirdPayInfoAdapter extends TextItemAdapter<ThirdPayInfo, ThirdPayInfoAdapter.ViewHolder> {

    public ThirdPayInfoAdapter(Context context) {
        // No expose callback is passed, so these tabs report no exposure.
        super(context, null);
    }

    @Override
    protected CharSequence textOf(ThirdPayInfo item) {
        return item.title;
    }

    @Override
    protected ViewHolder newHolder(TextView view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends TextItemAdapter.TextHolder<ThirdPayInfo> {
        public ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
