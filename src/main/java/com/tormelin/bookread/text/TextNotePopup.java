/*
 * Popup showing a horizontal list of note options. Tapping an item passes the Integer tag stored
 * under style_click_wrap_data, used as a string resource id, to the current NoteSelectListener.
 * The popup's height is the note button drawable's decoded height scaled by screen density.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import com.tormelin.mainutil.tutil.Utils;

public class TextNotePopup extends PopupWindow {

    public TextNoteAdapter adapter;

    public int cachedHeight = -1;

    public NoteSelectListener listener;


    public TextNotePopup(Activity activity) {
        final View view = View.inflate(activity, R.layout.text_note, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height comes from the drawable, not from the list's content, while the width wraps.
        setHeight(computeHeight(activity));

        RecyclerView ls = view.findViewById(R.id.notes);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        ls.setLayoutManager(layoutManager);
        adapter = new TextNoteAdapter(activity);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Throttled to one accepted tap per view per 1000 ms. Taps before setNotes
                // supplies a listener are ignored.
                if (Utils.isClickAllowed(v.hashCode(), 1000)) {
                    if (listener != null) {
                        Integer strId = (Integer)v.getTag(R.id.style_click_wrap_data);
                        listener.onNoteSelected(strId);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ls.setAdapter(adapter);
    }

    public final int computeHeight(Context context) {
        if (cachedHeight == -1) {
            // inJustDecodeBounds reads only the image size, and the result is cached so the
            // drawable is measured once. An outHeight of 40 at density 2.0 gives 80.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.note_btn_leftup, options);
            cachedHeight = Float.valueOf(context.getResources().getDisplayMetrics().density * options.outHeight).intValue();
        }
        return cachedHeight;
    }

    public void setNotes(List<Integer> list, NoteSelectListener listener) {
        // Each call replaces both the listener and the items.
        this.listener = listener;
        adapter.setDataArray(list);
    }

    public interface NoteSelectListener {
        void onNoteSelected(@StringRes int type);
    }

}
