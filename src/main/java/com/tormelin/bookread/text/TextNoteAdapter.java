/*
 * Lists the note popup's actions. Each item is a string resource id, which bindData passes to
 * setText, and setText resolves it to the text shown.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/** The note popup's actions: each item is a string resource id, shown as its text in a row. */
public class TextNoteAdapter extends AbsRecycleViewAdapter<Integer, TextNoteAdapter.NoteHolder> {
    public TextNoteAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Side padding of 12dp is scaled by screen density and the cast drops any fraction:
        // density 2.625 gives 31.5, so 31px.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, 0, pad, 0);
        text.setGravity(android.view.Gravity.CENTER);
        text.setTextColor(0xFFFFFFFF);
        // Each action is as wide as its text and as tall as its parent.
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new NoteHolder(text);
    }

    static class NoteHolder extends AbsRecycleViewHolder<Integer> {
        NoteHolder(TextView view) {
            super(view, 0);
        }

        @Override
        public void bindData(Integer data, int position) {
            ((TextView) itemView).setText(data);
        }
    }
}
