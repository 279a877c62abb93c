/*
 * Shows the page 143 book store section through two stubs from a view binding: an error page, and
 * a content holder with pull-to-refresh. Each bind loads the cached response, and each result is
 * handed to both stubs, after which the content reports exposure. A reload from the error page
 * clears it and requests a refresh, while a pull refresh fetches page 143 from the network.
 */
package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.databinding.LayoutBookStoreItem3Binding;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.BookStoreFrame;
import com.tormelin.zone.BookStoreFrameViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class BookStore143ViewHolder extends BookStoreFrameViewHolder<ProtocolData.Response143> {

    public LayoutBookStoreItem3Binding binding;

    public ErrorPageViewHolder errorPage;

    public BookStore143ViewStubHolder viewStubHolder;

    public BookStore143ViewHolder() {
    }

    public BookStore143ViewHolder(int type) {
    }

    /**
     * Static shortcut that forwards its arguments unchanged to the given holder's loadFromNet.
     */
    public static void requestData(BookStore143ViewHolder holder, int pageType, boolean showProgress, boolean showErrorState, boolean applyContentChange, Class responseClass) {
        holder.loadFromNet(pageType, showProgress, showErrorState, applyContentChange, responseClass);
    }
    
    @Override
    public void onBindView(View view, BookStoreFrame frame) {
        super.onBindView(view, frame);
        // Each bind starts from the cached page 143 response.
        loadFromCache(143, ProtocolData.Response143.class);
    }

    @Override
    public void onCreateView(@NonNull View itemView) {
        binding = LayoutBookStoreItem3Binding.bind(itemView);
        errorPage = new ErrorPageViewHolder(binding.errorStub, new ErrorPageViewHolder.ReloadListener() {
            @Override
            public void onReload() {
                if (BookStore143ViewHolder.this.errorPage != null) {
                    BookStore143ViewHolder.this.errorPage.setData(null);
                }
                BookStore143ViewHolder.this.requestRefresh();
            }
        });
        viewStubHolder = new BookStore143ViewStubHolder(binding.contentStub, new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadFromNet(143, true, true, false, ProtocolData.Response143.class);
            }
        });
    }

    @Override
    public void bindData(ProtocolData.Response143 data, boolean isFromNet) {
        // A null result leaves both stubs as they were.
        if (data == null) {
            return;
        }

        if (errorPage != null) {
            errorPage.setData(data);
        }

        if (viewStubHolder != null) {
            viewStubHolder.setData(data);
            // Exposure is reported right after the new data is set.
            viewStubHolder.expose();
        }
    }

    @Override
    public void resetContent() {
        loadFromCache(143, ProtocolData.Response143.class);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        loadFromNet(143, refreshing, false, false, ProtocolData.Response143.class);
    }

    @Override
    public void onLoadEnd(boolean hasContent, boolean hasMore) {
        super.onLoadEnd(hasContent, hasMore);
        if (viewStubHolder != null) {
            viewStubHolder.onLoadEnd(hasContent, hasMore);
        }
    }

    @Override
    public void showErrorState(boolean result) {
        // Only a false result sets the shared request data on the error page; true does nothing
        // here.
        if (!result && errorPage != null) {
            errorPage.setData(ErrorPageViewHolder.sharedRequestData);
        }
    }

    @Override
    public void onAttached() {
        if (viewStubHolder != null) {
            viewStubHolder.markAttached();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        if (viewStubHolder != null) {
            viewStubHolder.markDetached();
            // Exposure is reported again once the holder is marked detached.
            viewStubHolder.expose();
        }
    }

    /**
     * Content changes are ignored in this section.
     */
    @Override
    public void onContentChanged(boolean hasContent) {

    }
}
