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

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * Spreads the list's items over the width: the gap becomes what is left after the items,
     * shared between them (never below 0). True when the gap changed.
     */
    public static boolean adjustGap(RecyclerView list, HGapItemDecorator decorator, int width) {
        if (list == null || decorator == null || list.getChildCount() < 2) {
            return false;
        }
        int itemsWidth = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            itemsWidth += list.getChildAt(i).getWidth();
        }
        int gap = Math.max(0, (width - itemsWidth) / (list.getChildCount() - 1));
        if (gap == decorator.gap) {
            return false;
        }
        decorator.setGap(gap);
        list.invalidateItemDecorations();
        return true;
    }
}
