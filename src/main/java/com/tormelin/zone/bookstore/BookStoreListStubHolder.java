package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;

import java.util.ArrayList;

/**
 * The content of a list channel page (143, 144): its rows in R.id.list. Rows are exposed while
 * the page is shown (between markDetached, which the page holder calls when it is shown, and
 * markAttached).
 */
public abstract class BookStoreListStubHolder<D> extends AsyncViewStubHolder<D> {
    public RecyclerView listView;
    public BookStoreChannelAdapter adapter;
    protected ArrayList<BookStoreData1> rows = new ArrayList<>();

    public BookStoreListStubHolder(AsyncViewStub viewStub) {
        super(viewStub);
    }

    @Override
    public void onCreateView(@NonNull View view) {
        listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new BookStoreChannelAdapter(view.getContext());
        listView.setAdapter(adapter);
    }

    /** Shows new rows; the old ones go back to the pool. */
    protected void showRows(ArrayList<BookStoreData1> newRows) {
        ArrayList<BookStoreData1> oldRows = rows;
        rows = newRows;
        adapter.setRows(rows);
        oldRows.removeAll(newRows);
        BookStoreData1.recycleAll(oldRows);
    }

    public void markAttached() {
        attached = true;
        detached = false;
    }

    public void markDetached() {
        detached = true;
        attached = false;
    }

    @Override
    public void onExposed() {
        if (!isDetached() || listView == null) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = listView.getChildViewHolder(listView.getChildAt(i));
            if (holder instanceof BookStoreChannelAdapter.ViewHolder) {
                ((BookStoreChannelAdapter.ViewHolder<?>) holder).expose();
            }
        }
    }
}
