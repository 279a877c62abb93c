/*
 * Drives the page 141 book store section: it loads the response from cache or network and passes
 * the converted result to a DtoFrameView that renders it. The frame view calls back through
 * DtoFrameListener for load-more, and lifecycle, padding and error calls are forwarded to it. When
 * a successful result is cached, the header of each book list gets a countdown end time based on
 * the cache file's modification time. The index field accumulates vertical scroll and is reset
 * when cached data is bound.
 */
package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.common.ToastUtil;
import com.tormelin.dto.DtoResultConverter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.BookStoreFrame;
import com.tormelin.zone.BookStoreFrameViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookStore141ViewHolder extends BookStoreFrameViewHolder<ProtocolData.Response141> implements DtoFrameView.DtoFrameListener {

    public DtoFrameView frameView;
    public final RecyclerView.RecycledViewPool recycledPool;

    public BookStore141ViewHolder(RecyclerView.RecycledViewPool recyclerPool) {
        // The pool is stored for onCreateView, which passes it to the frame view.
        this.recycledPool = recyclerPool;
    }

    @Override
    public void onCreateView(@NonNull View rootView) {
        this.frameView = (DtoFrameView) rootView;
        frameView.setRecyclerPool(recycledPool);
        frameView.setDtoFrameListener(this);
    }

    public int getPageType() {
        return 141;
    }

    @Override
    public void bindData(ProtocolData.Response141 data, boolean isFromNet) {
        if (data == null) {
            return;
        }

        // Network results with a state other than 10000 show the server message and are not bound;
        // cached results skip this check.
        if (isFromNet && 10000 != data.resultState) {
            ToastUtil.showToast(data.errMsg);
            return;
        }

        ProtocolData.DtoResult dtoResult = DtoResultConverter.convert(data);

        if (frameView != null) {
            // Binds the holder's frame data from getData() together with the converted response.
            frameView.bindData(getData(), dtoResult, isFromNet);
        }

        if (!isFromNet) {
            // Binding cached data resets the accumulated scroll offset to zero.
            this.index = 0;
        }
    }

    @Override
    public void onBindView(View view, BookStoreFrame frame) {
        super.onBindView(view, frame);
        // Each bind reloads the cached page 141 response.
        resetContent();
    }

    @Override
    public void onLoadMore(ProtocolData.DtoResult response) {
        loadFromNet(141, true, false, true, ProtocolData.Response141.class);
    }

    @Override
    public void onLoadEnd(boolean empty, boolean no_net_data) {
        super.onLoadEnd(empty, no_net_data);
        if (frameView != null) {
            frameView.onLoadEnd(empty, no_net_data);
        }
    }

    @Override
    public void appendExtraParams(NetWriter netWriter, boolean isFromNet) {
        if (frameView != null) {
            frameView.appendExtraParams(netWriter, isFromNet);
        }
    }

    @Override
    public void onAttached() {
        if (frameView != null) {
            frameView.onAttached();
        }
    }

    @Override
    public void onHide() {
        if (frameView != null) {
            frameView.onHide();
        }
    }

    @Override
    public void refresh() {
        loadFromNet(141, true, true, false, ProtocolData.Response141.class);
        if(listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void resetContent() {
        loadFromCache(getPageType(), ProtocolData.Response141.class);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        loadFromNet(getPageType(), refreshing, false, false, ProtocolData.Response141.class);
    }

    @Override
    public void showErrorState(boolean showTip) {
        if (frameView != null) {
            frameView.showErrorState(showTip);
        }
    }

    @Override
    public void onContentChanged(boolean hasContent) {
        // Content changes are ignored while the holder is inactive or while a load is running.
        if (!isActive()) {
            return;
        }

        if (isLoading()) {
            return;
        }

        if (frameView != null) {
            frameView.onContentChanged(hasContent);
        }
    }

    @Override
    public boolean hasTopPadding() {
        // Reads cachedData. A VIP block means padding; otherwise the first book list's view type
        // decides, and a missing or empty list means no padding.
        ProtocolData.Response141 response141 = cachedData;
        if (response141 == null) {
            return false;
        }

        if (response141.vip != null) {
            return true;
        }

        ArrayList<ProtocolData.BookListViewDto> bookLists = response141.bookList;
        ProtocolData.BookListViewDto bookList = null;
        if (bookLists != null && !bookLists.isEmpty()) {
            bookList = response141.bookList.get(0);
        }

        if (bookList == null) {
            return false;
        }

        return StoreViewType.needTopPadding(bookList);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        this.index += dy;
        // The offset always grows by dy, but the listener is told only for moves larger than 10 in
        // either direction; dy = 4 updates index silently, while dy = -12 notifies.
        if (Math.abs(dy) > 10) {
            this.listener.onContentScrolled(this);
        }
    }

    /**
     * The end time is countDown seconds times 1000 plus a base time, which is the file's
     * modification time if the file exists and the current time otherwise. With countDown 60 and a
     * base of 5000 ms, the end is 65000. Every item must have a non-null header.
     */
    public static void applyCountDownWithFile(String filePath, List<? extends ProtocolData.BookListViewDto> bookLists) {
        if (bookLists == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                timeStamp = file.lastModified();
            }
        }

        for (ProtocolData.BookListViewDto item : bookLists) {
            if (item.header.countDown > 0) {
                item.header.appCountDownEndTime = item.header.countDown * 1000L + timeStamp;
            }
        }
    }

    /**
     * Same rule as the file version, but always based on the current time; null items and null
     * headers are skipped.
     */
    public static void applyCountDown(ProtocolData.BookListViewDto item) {
        if (item != null && item.header != null && item.header.countDown > 0) {
            long time = System.currentTimeMillis();
            item.header.appCountDownEndTime = item.header.countDown * 1000L + time;
        }
    }

    public static void applyCountDownToResponse(ProtocolData.Response142 item) {
        if (item == null) {
            return;
        }
        // Applies to the single book list that the response holds.
        applyCountDown(item.bookList);
    }

    @Override
    public void cacheResult(String filePath, ProtocolData.Response141 result) {
        // The base class stores the result first; countdowns are added only for non-null results
        // with state 10000.
        super.cacheResult(filePath, result);
        if (result == null) {
            return;
        }

        if (result.resultState != 10000) {
            return;
        }

        applyCountDownWithFile(filePath, result.bookList);
        /*
         * 增加倒计时
         */
        long timeStamp = System.currentTimeMillis();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                timeStamp = file.lastModified();
            }
        }
        if (result.bookList != null)
            for (ProtocolData.BookListViewDto item : result.bookList) {
                if (item.header.countDown > 0) {
                    item.header.appCountDownEndTime = item.header.countDown * 1000L + timeStamp;
                }
            }
    }
}
