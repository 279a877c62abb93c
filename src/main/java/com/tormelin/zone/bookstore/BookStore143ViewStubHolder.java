/*
 * Shows a pull-to-refresh channel page: the book lists of a Response143 are flattened into store
 * rows. Pulling down calls the given refresh listener, and loading more by scrolling is turned
 * off. onLoadEnd closes the refresh indicator once a load ends.
 */
package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * The content of a pull-to-refresh channel page (143): its book blocks; pulling down asks the
 * page for fresh data.
 */
public class BookStore143ViewStubHolder extends BookStoreListStubHolder<ProtocolData.Response143> {
    public final OnRefreshListener refreshListener;
    public SmartRefreshLayout refreshLayout;

    public BookStore143ViewStubHolder(AsyncViewStub viewStub, OnRefreshListener refreshListener) {
        super(viewStub);
        this.refreshListener = refreshListener;
    }

    @Override
    public void onCreateView(@NonNull View view) {
        super.onCreateView(view);
        // The layout exists only after inflation, so refreshLayout stays null until this runs;
        // onLoadEnd checks for that.
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public boolean hasContent(ProtocolData.Response143 data) {
        // Only a response whose resultState is 10000 and that has at least one book list counts as
        // content.
        return data != null && data.resultState == 10000 && data.bookList != null && !data.bookList.isEmpty();
    }

    @Override
    public void onBindView(View view, ProtocolData.Response143 data) {
        ArrayList<BookStoreData1> newRows = new ArrayList<>();
        BookStoreData1.addAllBookLists(newRows, data.bookList);
        showRows(newRows);
    }

    /** A load ended: the pull-to-refresh indicator goes away. */
    public void onLoadEnd(boolean isCache, boolean isRefresh) {
        // isCache and isRefresh are not looked at: every load end stops the indicator.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
}
