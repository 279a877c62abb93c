package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal gap (px) before each item but the first. */
public class HGapItemDecorator extends RecyclerView.ItemDecoration {
    public int gap;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(parent.getChildAdapterPosition(view) > 0 ? gap : 0, 0, 0, 0);
    }
}
