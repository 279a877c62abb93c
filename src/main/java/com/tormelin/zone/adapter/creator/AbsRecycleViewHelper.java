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

    /** Sets up a pager's inner list: its items are not nested-scrolled and keep no over-scroll glow. */
    public static void initPager(ViewPager2 pager) {
        RecyclerView list = innerList(pager);
        if (list != null) {
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
            list.setNestedScrollingEnabled(false);
        }
    }

    /** Drops a pager's pages (its inner list's views) so their holders are recycled. */
    public static void recyclePager(ViewPager2 pager) {
        recycleList(innerList(pager));
    }

    /** Drops the list's item views into its recycled pool. */
    public static void recycleList(RecyclerView list) {
        // Swapping in the same adapter with removeAndRecycleExistingViews recycles the views shown.
        if (list != null && list.getAdapter() != null) {
            list.swapAdapter(list.getAdapter(), true);
        }
    }

    /** Empties the list: its adapter is taken off (its views go with it). */
    public static void clearList(RecyclerView list) {
        if (list != null) {
            list.setAdapter(null);
        }
    }

    /** How many views of a type the list keeps for reuse. */
    public static void setMaxRecycledViews(RecyclerView list, int viewType, int max) {
        if (list != null) {
            list.getRecycledViewPool().setMaxRecycledViews(viewType, max);
        }
    }

    private static RecyclerView innerList(ViewPager2 pager) {
        return pager != null && pager.getChildCount() > 0 && pager.getChildAt(0) instanceof RecyclerView ? (RecyclerView) pager.getChildAt(0) : null;
    }
}
