/*
 * Turns a list of form groups into list rows, one FormItem per group, and binds each row to a
 * SuperStyleView along with the shared click listener. setGroups stores the groups and calls
 * group(), which rebuilds the rows. group() also passes the paging of the last group whose
 * selected form has more pages to the view listener, then refreshes the list. setPageLoader links
 * the loader back to this adapter. release empties the rows, the saved row states and the loader
 * in one pass.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelin.common.data.DataExecutor;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.PageLoader;
import com.tormelin.zone.style.PageState;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleListView;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;

/**
 * The rows of a style page: one per group of forms. When a form has more pages, the page is told
 * its paging (the last such form's) so scrolling to the end loads the next page.
 */
public class StyleAdapter extends BaseAdapter {
    /** Saved states of the rows, by position. */
    public SparseArray<Bundle> itemStates = new SparseArray<>();
    private final Context context;
    private final IDrawablePullover drawablePullover;
    private final StyleListView listView;
    private ArrayList<StyleHelper.FormGroup> groups = new ArrayList<>();
    private final ArrayList<AdapterItem> items = new ArrayList<>();
    private SuperStyleView.StyleClickListener styleClickListener;
    private SuperStyleView.StyleViewListener styleViewListener;
    private PageLoader pageLoader;
    private DataExecutor dataPuller;
    private StyleLayout styleLayout;

    public StyleAdapter(Context context, IDrawablePullover drawablePullover, StyleListView listView) {
        this.context = context;
        this.drawablePullover = drawablePullover;
        this.listView = listView;
    }

    public void setStyleClickListener(SuperStyleView.StyleClickListener listener) {
        this.styleClickListener = listener;
    }

    public void setStyleViewListener(SuperStyleView.StyleViewListener listener) {
        this.styleViewListener = listener;
    }

    /**
     * The loader is handed this adapter in return, so the two hold each other; a null loader fails
     * at setAdapter.
     */
    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
        pageLoader.setAdapter(this);
    }

    public void setDataPuller(DataExecutor puller) {
        this.dataPuller = puller;
    }

    public void setStyleLayout(StyleLayout styleLayout) {
        this.styleLayout = styleLayout;
    }

    public ArrayList<StyleHelper.FormGroup> getGroups() {
        return groups;
    }

    public void clearGroups() {
        // A new list is assigned instead of clearing the old one, so a list passed to setGroups or
        // returned by getGroups is left as it was; nothing is notified here, so callers such as
        // release must notify.
        groups = new ArrayList<>();
        items.clear();
    }

    public void setGroups(ArrayList<StyleHelper.FormGroup> groups) {
        // The caller's list is kept as is, not copied, so later changes to it show only once
        // group() runs again.
        this.groups = groups;
        group();
    }

    /** Rebuilds the rows from the groups and tells the page its paging. */
    public void group() {
        items.clear();
        // Stays null unless a group's selected form has more pages; with several such groups, the
        // last one wins, because each match overwrites it. For groups A (more), B (none), C
        // (more), C's paging is reported.
        PageState pageState = null;
        for (StyleHelper.FormGroup group : groups) {
            items.add(new FormItem(group));
            ProtocolData.PortalForm form = group.getForm(group.selectedIndex);
            // The null checks must come before the PageState is built; hasMore is asked of a
            // throwaway instance, and a second one is built to keep.
            if (form != null && form.pageParams != null && form.dataItemList != null && new PageState(form).hasMore()) {
                pageState = new PageState(form);
            }
        }
        // Both calls are sent on every rebuild, so when no form pages the listener gets
        // onLoadMoreChanged(false) and onPageStateChanged(null).
        if (styleViewListener != null) {
            styleViewListener.onLoadMoreChanged(pageState != null);
            styleViewListener.onPageStateChanged(pageState);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a SuperStyleView; any other view is replaced by
        // a new one.
        SuperStyleView view = convertView instanceof SuperStyleView ? (SuperStyleView) convertView : new SuperStyleView(context);
        AdapterItem item = getItem(position);
        // Only FormItem rows are bound; a row of any other kind returns its view unbound.
        if (item instanceof FormItem) {
            view.bind(((FormItem) item).group, styleClickListener);
        }
        return view;
    }

    /** The page is gone: its rows, states and page loads are dropped. */
    public void release() {
        // The rows, the saved states and the loader's work are dropped first, then the list is
        // notified once.
        clearGroups();
        itemStates.clear();
        if (pageLoader != null) {
            pageLoader.release();
        }
        notifyDataSetChanged();
    }
}
