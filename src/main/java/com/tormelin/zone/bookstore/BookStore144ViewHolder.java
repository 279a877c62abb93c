/*
 * Shows the page 144 book store section through an error page stub and a content stub holder,
 * which asks for data through a listener. loading2 keeps a second listener request from starting
 * while one is in flight. It is set in requestDataIfIdle and cleared when bindData or
 * showErrorState runs. Results, load-end, attach state and extra request parameters are forwarded
 * to the content holder.
 */
package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.databinding.LayoutBookStoreItem4Binding;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.BookStoreFrame;
import com.tormelin.zone.BookStoreFrameViewHolder;

import java.lang.ref.WeakReference;

public class BookStore144ViewHolder extends BookStoreFrameViewHolder<ProtocolData.Response144> {
    public ErrorPageViewHolder errorPage;
    public BookStore144ViewStubHolder viewStubHolder;

    /**
     * Set only by requestDataIfIdle; if neither bindData nor showErrorState is called after a
     * load, later listener requests stay blocked.
     */
    public boolean loading2 = false;

    @Override
    public void onBindView(View view, BookStoreFrame frame) {
        super.onBindView(view, frame);

        // viewStubHolder is created in onCreateView, so onCreateView must run before this bind.
        viewStubHolder.bindFrame(frame);

        loadFromCache(144, ProtocolData.Response144.class);
    }

    @Override
    public void onCreateView(@NonNull View itemView) {
        LayoutBookStoreItem4Binding binding = LayoutBookStoreItem4Binding.bind(itemView);
        // The listeners hold the holder only weakly and do nothing once it has been collected.
        WeakReference<BookStore144ViewHolder> weakHolder = new WeakReference<>(this);
        errorPage = new ErrorPageViewHolder(binding.errorStub, new ErrorPageViewHolder.ReloadListener() {
            @Override
            public void onReload() {
                BookStore144ViewHolder holder = weakHolder.get();
                if (holder == null) {
                    return;
                }

                if (holder.errorPage != null) {
                    holder.errorPage.setData(null);
                }
                holder.requestRefresh();
            }
        });
        viewStubHolder = new BookStore144ViewStubHolder(binding.contentStub, new BookStore144ViewStubHolder.LoadDataListener() {

            @Override
            public void onLoadData(boolean showProgress, boolean showErrorState, boolean applyContentChange) {
                BookStore144ViewHolder holder = weakHolder.get();
                if (holder == null) {
                    return;
                }

                // Goes through the idle check, so repeated requests from the content stub start
                // one load at a time.
                holder.requestDataIfIdle(showProgress, showErrorState, applyContentChange);
            }
        });
    }

    public void onLoadStart() {
    }

    public void requestDataIfIdle(boolean showProgress, boolean showErrorState, boolean applyContentChange) {
        if (loading2) {
            return;
        }

        loading2 = true;
        loadFromNet(144, showProgress, showErrorState, applyContentChange, ProtocolData.Response144.class);
    }

    @Override
    public void bindData(ProtocolData.Response144 data, boolean isFromNet) {
        // Cleared before anything else, even for a null result, so that a new request can start.
        loading2 = false;

        if (viewStubHolder != null) {
            viewStubHolder.bindData(data, isFromNet);
        }
    }

    @Override
    public void showErrorState(boolean result) {
        loading2 = false;

        // A true result only clears the loading flag.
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
            viewStubHolder.expose();
        }
    }

    @Override
    public void resetContent() {
        // Reloads the cached page 144 response, as onBindView does.
        loadFromCache(144, ProtocolData.Response144.class);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Unlike requestDataIfIdle, this neither checks nor sets loading2.
        loadFromNet(144, refreshing, false, false, ProtocolData.Response144.class);
    }

    @Override
    public void onLoadEnd(boolean hasContent, boolean hasMore) {
        super.onLoadEnd(hasContent, hasMore);
        if (viewStubHolder != null) {
            viewStubHolder.onLoadEnd(hasContent, hasMore);
        }
    }

    @Override
    public void onContentChanged(boolean hasContent) {

    }

    @Override
    public void appendExtraParams(NetWriter netWriter, boolean isFromNet) {
        // Request parameters come from the content stub.
        if (viewStubHolder != null) {
            viewStubHolder.appendExtraParams(netWriter, isFromNet);
        }
    }
}
