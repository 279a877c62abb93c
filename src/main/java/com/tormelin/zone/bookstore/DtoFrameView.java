/*
 * Shows a channel's rows in a RecyclerView over a hidden error page, both filling the frame.
 * bindData turns a DtoResult into rows: the VIP row first on a full load, and a footer row while
 * hasMore is set. When the footer binds, the adapter listener asks the DtoFrameListener for the
 * next page once, until onLoadEnd or showErrorState clears loadingMore. Rows are exposed when
 * scrolling stops, when content changes or when the page is shown, but only while it is shown or
 * reportNotFullScreen is set. Optional header views and the first H7 block's books serve an
 * end-of-book screen, which is reported to an H7ScrollListener as the list scrolls.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.NetCheckActivity;
import com.tormelin.zone.BookStoreFrame;

import java.util.ArrayList;

/**
 * A styled channel page: the VIP row and the book blocks of a DtoResult as rows, more blocks
 * loaded at the end while the result says there are more, and an error page with Reload and
 * Network check while there is nothing to show.
 */
public class DtoFrameView extends FrameLayout {

    public interface DtoFrameListener {
        /** Load the page again (Reload, or a countdown that ran out). */
        void refresh();

        /** Load the page after the last one loaded. */
        void onLoadMore(ProtocolData.DtoResult last);

        /**
         * Every scroll step of the list is passed here, before the H7 listener hears it.
         */
        void onScrolled(int dx, int dy);
    }

    public final RecyclerView listView;
    /**
     * Inflated from layout_error and added after the list, so it draws on top of it. It stays GONE
     * until a failed load finds no rows.
     */
    public final View errorView;
    public final BookStoreChannelAdapter adapter;
    public DtoFrameListener listener;
    /**
     * The result bound last. Its hasMore and pageIndex decide whether a next page is asked for and
     * which one, and it holds the H7 block.
     */
    public ProtocolData.DtoResult lastResult;
    /**
     * The rows given to the adapter. bindData builds a new list each time instead of changing this
     * one in place.
     */
    private ArrayList<BookStoreData1> rows = new ArrayList<>();
    /**
     * Set when a next page is asked for, so the footer, which is rebound while scrolling, does not
     * ask again. Cleared by onLoadEnd and by showErrorState.
     */
    private boolean loadingMore;
    /**
     * Set by onAttached and cleared by onHide. With reportNotFullScreen off, rows are exposed only
     * while this is true.
     */
    private boolean shown;

    public DtoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookStoreChannelAdapter(context);
        adapter.listener = new BookStoreChannelAdapter.Listener() {
            @Override
            public void onLoadMore() {
                // Only one request runs at a time, and only when the last result says there is
                // more. For example, if the footer binds twice before the reply, it asks once.
                if (!loadingMore && lastResult != null && lastResult.hasMore && listener != null) {
                    loadingMore = true;
                    listener.onLoadMore(lastResult);
                }
            }

            @Override
            public void onCountdownEnd() {
                // A block header's countdown ran out (see BookStoreHeadViewHolder), so the whole
                // page is loaded again.
                if (listener != null) {
                    listener.refresh();
                }
            }
        };
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) {
                    listener.onScrolled(dx, dy);
                }
                // The H7 listener gets the new scroll offset on every step.
                notifyH7Scroll();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only rows still on screen once scrolling stops are exposed, not those passed
                // during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    exposeVisibleRows();
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorView = View.inflate(context, R.layout.layout_error, null);
        errorView.setVisibility(GONE);
        OnClickListener errorClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttled per button through its hash code, with a 1000 ms window.
                if (!Utils.isClickAllowed(v.hashCode(), 1000)) {
                    return;
                }
                // Network check works without a listener. Reload needs one: it hides the error
                // page and asks for the page again.
                if (v.getId() == R.id.bt_net_check) {
                    v.getContext().startActivity(new Intent(v.getContext(), NetCheckActivity.class));
                } else if (listener != null) {
                    errorView.setVisibility(GONE);
                    listener.refresh();
                }
            }
        };
        errorView.findViewById(R.id.reloadbtn).setOnClickListener(errorClick);
        errorView.findViewById(R.id.bt_net_check).setOnClickListener(errorClick);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRecyclerPool(RecyclerView.RecycledViewPool pool) {
        // A null pool keeps the list's own pool. Passing one pool to several pages lets them reuse
        // each other's row views.
        if (pool != null) {
            listView.setRecycledViewPool(pool);
        }
    }

    public void setDtoFrameListener(DtoFrameListener listener) {
        this.listener = listener;
    }

    /** Shows the result's rows; append adds them after the rows shown (the next page). */
    public void bindData(BookStoreFrame frame, ProtocolData.DtoResult dto, boolean append) {
        // Built fresh, so the adapter's current list is not changed while the new rows are
        // assembled.
        ArrayList<BookStoreData1> newRows = new ArrayList<>();
        if (append) {
            newRows.addAll(rows);
            // The old footer is dropped and recycled, so the new blocks follow the last block. A
            // new footer is added only if this page has more.
            removeFooter(newRows);
        } else {
            // The VIP row is added only on a full load, so it stays first and is not repeated on
            // appends.
            BookStoreData1.addVipData(newRows, dto);
        }
        BookStoreData1.addAllBookLists(newRows, dto.bookList, append);
        if (dto.hasMore) {
            // The footer has no block, so its row type is set rather than computed.
            BookStoreData1 footer = BookStoreData1.obtain();
            footer.code = BookStoreData1.TYPE_SPACER;
            footer.viewType = StoreViewType.ITEM_TYPE_FOOT;
            newRows.add(footer);
        }
        ArrayList<BookStoreData1> oldRows = rows;
        rows = newRows;
        lastResult = dto;
        adapter.setRows(rows);
        onBlocksBound(dto);
        if (!append) {
            // On a full load, the old rows that are not reused go back to the pool. On an append
            // every old row lives on in newRows, so nothing is recycled.
            oldRows.removeAll(newRows);
            BookStoreData1.recycleAll(oldRows);
            listView.scrollToPosition(0);
        }
        // hasContent is true whenever at least one row is shown, even a lone footer.
        onContentChanged(!rows.isEmpty());
        if (frame != null) {
            frame.reportLoadTime();
        }
    }

    private static void removeFooter(ArrayList<BookStoreData1> list) {
        // Only a last row whose code is TYPE_SPACER counts as the footer. An empty list is left
        // alone.
        int last = list.size() - 1;
        if (last >= 0 && list.get(last).code == BookStoreData1.TYPE_SPACER) {
            BookStoreData1.recycleAll(java.util.Collections.singletonList(list.remove(last)));
        }
    }

    /** The page to ask for: the one after last for the next page, else the first. */
    public static void appendPageParams(NetWriter writer, boolean nextPage, ProtocolData.DtoResult last) {
        // For example, with last.pageIndex 3 and nextPage set, page 4 is asked for. A first load,
        // or no last result, asks for page 1.
        writer.append("pageindex", nextPage && last != null ? last.pageIndex + 1 : 1);
    }

    public void appendExtraParams(NetWriter writer, boolean nextPage) {
        appendPageParams(writer, nextPage, lastResult);
    }

    public void onLoadEnd(boolean isCache, boolean isRefresh) {
        // Clears the guard so the footer can ask for another page.
        loadingMore = false;
    }

    /** The page is shown: its visible rows are exposed. */
    public void onAttached() {
        shown = true;
        exposeVisibleRows();
    }

    public void onHide() {
        shown = false;
    }

    /** A failed load: the error page while nothing is shown, else a toast when asked for. */
    public void showErrorState(boolean showTip) {
        loadingMore = false;
        // While rows are shown the error page stays hidden, so the content is not covered.
        if (rows.isEmpty()) {
            errorView.setVisibility(VISIBLE);
        } else if (showTip) {
            ToastUtil.showToast(R.string.network_error);
        }
    }

    public void onContentChanged(boolean hasContent) {
        // Only hides the error page. Showing it is left to showErrorState.
        if (hasContent || !rows.isEmpty()) {
            errorView.setVisibility(GONE);
        }
        exposeVisibleRows();
    }

    private void exposeVisibleRows() {
        if (!shown && !reportNotFullScreen) {
            return;
        }
        // Walks the attached child views only, so rows off screen are not exposed. Header views
        // added by addHeaderView fail the type check and are skipped.
        for (int i = 0; i < listView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = listView.getChildViewHolder(listView.getChildAt(i));
            if (holder instanceof BookStoreChannelAdapter.ViewHolder) {
                ((BookStoreChannelAdapter.ViewHolder<?>) holder).expose();
            }
        }
    }

    // ---- end-of-book screen: header, H7 book (the first H7 block's books, one at a time) ----

    public interface H7ScrollListener {
        /** The list scrolled to y (of max); dto: the H7 book shown, null for none. */
        void onH7Scroll(ProtocolData.EndChapterBookInfoDto dto, int y, int max);
    }

    public interface ViewHolderCallback {
        void onEvent(String eventTagStatJson, int eventId);

        void onBookListBound(ProtocolData.BookListViewDto bookListViewDto);
    }

    private boolean reportNotFullScreen;
    private H7ScrollListener h7ScrollListener;
    private ViewHolderCallback viewHolderCallback;
    /**
     * Created by the first addHeaderView and then used as the list's adapter. While it is null
     * there are no headers, and row positions equal adapter positions.
     */
    private androidx.recyclerview.widget.ConcatAdapter concatAdapter;
    /**
     * Which book of the H7 block is current. It is not reset when new data arrives, so readers
     * take it modulo the book count.
     */
    private int h7Index;

    /** True: rows are exposed even before the page is shown. */
    public void setReportNotFullScreen(boolean reportNotFullScreen) {
        this.reportNotFullScreen = reportNotFullScreen;
    }

    public void setH7ScrollListener(H7ScrollListener listener) {
        h7ScrollListener = listener;
    }

    public void setViewHolderCallBack(ViewHolderCallback callback) {
        viewHolderCallback = callback;
    }

    /** A view shown above the rows, scrolling with them. */
    public void addHeaderView(final View header) {
        if (concatAdapter == null) {
            // The first header swaps the list's adapter for a ConcatAdapter that wraps the store
            // adapter.
            concatAdapter = new androidx.recyclerview.widget.ConcatAdapter(adapter);
            listView.setAdapter(concatAdapter);
        }
        // Inserted just before the store adapter, so headers stack in the order they are added.
        // After two calls the adapters are header1, header2, then the store adapter.
        concatAdapter.addAdapter(concatAdapter.getAdapters().size() - 1, new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
                // Layout params the view already has are kept. Only a view without any gets
                // full-width, wrap-height ones.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return new RecyclerView.ViewHolder(header) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // One item, the header view itself, which is never rebound.
                return 1;
            }
        });
    }

    /** Scrolls to the H7 block's row. */
    public void showH7(ProtocolData.EndChapterBookInfoDto dto) {
        ProtocolData.BookListViewDto block = h7Block();
        for (int i = 0; i < rows.size(); i++) {
            // Matched by identity against the block object held by lastResult.
            if (block != null && rows.get(i).dto == block) {
                // Headers come before the rows, so their count shifts the position. For example,
                // with 2 headers and the block at row 5, the list scrolls to position 7 with the
                // row's top at the list's top.
                int headers = concatAdapter == null ? 0 : concatAdapter.getItemCount() - adapter.getItemCount();
                ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(headers + i, 0);
                return;
            }
        }
    }

    /** The H7 block's next book (wrapping), told to the H7 scroll listener. */
    public void changeH7() {
        ProtocolData.BookListViewDto block = h7Block();
        if (block == null || block.books == null || block.books.isEmpty()) {
            return;
        }
        // Wraps around: with 3 books, index 2 goes to 0.
        h7Index = (h7Index + 1) % block.books.size();
        notifyH7Scroll();
    }

    private ProtocolData.BookListViewDto h7Block() {
        if (lastResult == null || lastResult.bookList == null) {
            return null;
        }
        for (ProtocolData.BookListViewDto block : lastResult.bookList) {
            // The first block whose header style is STYLE_H7 is used, and any later H7 block is
            // not.
            if (block != null && block.header != null && BookStoreData1.STYLE_H7.equals(block.header.style)) {
                return block;
            }
        }
        return null;
    }

    private ProtocolData.EndChapterBookInfoDto currentH7() {
        ProtocolData.BookListViewDto block = h7Block();
        if (block == null || block.books == null || block.books.isEmpty()) {
            return null;
        }
        // The modulo keeps the index in range if a newer result has fewer books.
        ProtocolData.BookInfoViewDto book = block.books.get(h7Index % block.books.size());
        if (!(book instanceof ProtocolData.EndChapterBookInfoDto)) {
            // Parsed as a plain book: kept in the block as an H7 book from now on.
            book = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(book), ProtocolData.EndChapterBookInfoDto.class);
            block.books.set(h7Index % block.books.size(), book);
        }
        return (ProtocolData.EndChapterBookInfoDto) book;
    }

    private void notifyH7Scroll() {
        if (h7ScrollListener != null) {
            // Offset and range are in the list's scroll units, headers included. The book is null
            // when there is no H7 block or the block has no books.
            h7ScrollListener.onH7Scroll(currentH7(), listView.computeVerticalScrollOffset(), listView.computeVerticalScrollRange());
        }
    }

    private void onBlocksBound(ProtocolData.DtoResult dto) {
        // Each block of this result only, so on an append the callback hears the new page's
        // blocks, not the ones shown before.
        if (viewHolderCallback != null && dto.bookList != null) {
            for (ProtocolData.BookListViewDto block : dto.bookList) {
                viewHolderCallback.onBookListBound(block);
            }
        }
    }
}

