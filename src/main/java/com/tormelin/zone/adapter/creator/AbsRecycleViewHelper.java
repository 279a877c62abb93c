package com.tormelin.zone.adapter.creator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.analytics.Exposable;

/** Exposes the list items on screen: each shown holder that is Exposable is told. */
public class AbsRecycleViewHelper {

    public static void exposeRecyclerView(RecyclerView list) {
        exposeRecyclerViewItems(list, true);
    }

    /** The pager's current pages (its inner list). */
    public static void exposeViewPager(ViewPager2 pager) {
        if (pager != null && pager.getChildCount() > 0 && pager.getChildAt(0) instanceof RecyclerView) {
            exposeRecyclerViewItems((RecyclerView) pager.getChildAt(0), true);
        }
    }

    /** onScreenOnly: only items at least partly visible on screen, else every attached item. */
    public static void exposeRecyclerViewItems(RecyclerView list, boolean onScreenOnly) {
        if (list == null || !list.isShown()) {
            return;
        }
        Rect rect = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            if (holder instanceof Exposable && (!onScreenOnly || child.getGlobalVisibleRect(rect))) {
                ((Exposable) holder).expose();
            }
        }
    }
}
