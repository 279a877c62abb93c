/*
 * Shows the note indices of a text position as a horizontal list in a popup window. The window is
 * as wide as its content and as tall as a note button drawable scaled by screen density. setNotes
 * supplies both the list and the listener, and a tapped item reports the index stored in its view
 * tag.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;

import java.util.List;

public class TextNoteWindow extends PopupWindow {
    public int cachedHeight = -1;
    public TextNoteAdapter adapter;
    public OnNoteClickListener clickListener;

    public TextNoteWindow(Activity context) {
        View view = View.inflate(context, R.layout.text_note, null);
        setContentView(view);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        setWidth(-2);
        setHeight(measureContentHeight(context));

        RecyclerView rvNotes = view.findViewById(R.id.notes);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvNotes.setLayoutManager(linearLayoutManager);
        adapter = new TextNoteAdapter(context);

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setNotes has supplied a listener are ignored.
                if (null == clickListener) {
                    return;
                }
                Object tag = v.getTag(R.id.style_click_wrap_data);
                Integer index = (Integer) tag;

                clickListener.onNoteClick(index);
            }
        });
        rvNotes.setAdapter(adapter);
    }

    public final int measureContentHeight(Context context) {
        // -1 marks the height as not yet measured; later calls reuse the cached value.
        if (cachedHeight == -1) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Reads only the bitmap's dimensions, without allocating its pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.note_btn_leftup, o);

            int height = o.outHeight;
            float density = context.getResources().getDisplayMetrics().density;
            // For example, an outHeight of 40 at density 2.5 gives a window height of 100.
            cachedHeight = Float.valueOf(height * density).intValue();
        }
        return cachedHeight;
    }

    /**
     * Replaces both the listener and the adapter's items.
     */
    public void setNotes(List<Integer> notes, OnNoteClickListener listener) {
        this.clickListener = listener;
        adapter.setDataArray(notes);
    }

    public interface OnNoteClickListener {
        void onNoteClick(@StringRes int position);
    }
}
