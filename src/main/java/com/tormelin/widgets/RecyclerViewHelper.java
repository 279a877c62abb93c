package com.tormelin.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.zone.adapter.AbsRecycleViewAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Set-up of the pagers of list items (ViewPager2 over its inner RecyclerView). */
public class RecyclerViewHelper {
    private static final Map<Context, Map<Class<?>, WeakReference<RecyclerView.RecycledViewPool>>> POOLS = new WeakHashMap<>();

    /** overScroll: the inner list glows at its ends; nestedScroll: it scrolls with its parent. */
    public static void configPager(ViewPager2 pager, boolean overScroll, boolean nestedScroll) {
        RecyclerView list = innerList(pager);
        if (list != null) {
            list.setOverScrollMode(overScroll ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
            list.setNestedScrollingEnabled(nestedScroll);
        }
    }

    /** Pagers of one screen showing holders of the same adapter class share one pool of recycled views. */
    public static void registerHolderClass(ViewPager2 pager, Class<?> adapterClass) {
        RecyclerView list = innerList(pager);
        if (list == null) {
            return;
        }
        Map<Class<?>, WeakReference<RecyclerView.RecycledViewPool>> pools = POOLS.get(list.getContext());
        if (pools == null) {
            pools = new HashMap<>();
            POOLS.put(list.getContext(), pools);
        }
        WeakReference<RecyclerView.RecycledViewPool> ref = pools.get(adapterClass);
        RecyclerView.RecycledViewPool pool = ref != null ? ref.get() : null;
        if (pool == null) {
            pool = new RecyclerView.RecycledViewPool();
            pools.put(adapterClass, new WeakReference<>(pool));
        }
        list.setRecycledViewPool(pool);
    }

    /** The pager shows the items through the adapter. */
    public static <D> void setPagerData(ViewPager2 pager, AbsRecycleViewAdapter<D, ?> adapter, List<D> items) {
        if (pager == null || adapter == null) {
            return;
        }
        adapter.setDataArray(items);
        if (pager.getAdapter() != adapter) {
            pager.setAdapter(adapter);
        }
    }

    private static RecyclerView innerList(ViewPager2 pager) {
        return pager != null && pager.getChildCount() > 0 && pager.getChildAt(0) instanceof RecyclerView ? (RecyclerView) pager.getChildAt(0) : null;
    }
}
