/*
 * Shows a paged channel as one book per row, gathering books across pages. bindFrame clears the
 * books and paging when the channel changes. bindData replaces or extends the books with a
 * response and keeps its page index and hasMore. onBindView wraps the books in an A1 block and
 * adds a footer row while more pages remain. Binding that footer calls onLoadMore, which asks the
 * listener for the next page. appendExtraParams writes the page number that request needs.
 */
package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.BookStoreFrame;

import java.util.ArrayList;

/**
 * The content of a paged channel page (144): its books one per row, the next page loaded when
 * the end of the list is reached.
 */
public class BookStore144ViewStubHolder extends BookStoreListStubHolder<ArrayList<ProtocolData.BookInfoViewDto>> {

    public interface LoadDataListener {
        void onLoadData(boolean showProgress, boolean showErrorState, boolean applyContentChange);
    }

    public final LoadDataListener loadDataListener;
    public BookStoreFrame frame;
    public int pageIndex;
    public boolean hasMore;
    /**
     * Grows across pages; setData is given a copy, so later appends leave the data already handed
     * over unchanged.
     */
    private final ArrayList<ProtocolData.BookInfoViewDto> books = new ArrayList<>();

    public BookStore144ViewStubHolder(AsyncViewStub viewStub, LoadDataListener loadDataListener) {
        super(viewStub);
        this.loadDataListener = loadDataListener;
    }

    @Override
    public void onCreateView(@NonNull View view) {
        super.onCreateView(view);
        adapter.listener = new BookStoreChannelAdapter.Listener() {
            @Override
            public void onLoadMore() {
                // Without this check, reaching the footer would keep requesting after the last
                // page.
                if (hasMore) {
                    loadDataListener.onLoadData(false, false, true);
                }
            }

            @Override
            public void onCountdownEnd() {
                // A countdown end reloads with no progress, no error state and applyContentChange
                // false.
                loadDataListener.onLoadData(false, false, false);
            }
        };
    }

    /** A new channel starts from no books. */
    public void bindFrame(BookStoreFrame frame) {
        // A different channel clears the books and the paging, so the next request asks for page
        // 1.
        if (!frame.isSameChannel(this.frame)) {
            books.clear();
            pageIndex = 0;
            hasMore = false;
        }
        this.frame = frame;
    }

    /** A page of books: appended when nextPage, else in place of those shown. */
    public void bindData(ProtocolData.Response144 data, boolean nextPage) {
        // A null response, or any resultState other than 10000, leaves the books and the paging as
        // they were.
        if (data == null || data.resultState != 10000) {
            return;
        }
        if (!nextPage) {
            books.clear();
        }
        if (data.books != null) {
            books.addAll(data.books);
        }
        // The paging comes from the response, not from counting. Example: page 2 with 20 books,
        // appended to 20 shown, gives 40 books and pageIndex 2.
        pageIndex = data.pageIndex;
        hasMore = data.hasMore;
        setData(new ArrayList<>(books));
    }

    @Override
    public boolean hasContent(ArrayList<ProtocolData.BookInfoViewDto> data) {
        return data != null && !data.isEmpty();
    }

    @Override
    public void onBindView(View view, ArrayList<ProtocolData.BookInfoViewDto> data) {
        ProtocolData.BookListViewDto block = new ProtocolData.BookListViewDto();
        block.header = new ProtocolData.HeaderInfoDto();
        // The books are wrapped in a made-up block with header style A1, so addBookListItems lays
        // them out as single-book rows.
        block.header.style = BookStoreData1.STYLE_A1;
        block.books = data;
        ArrayList<BookStoreData1> newRows = new ArrayList<>();
        BookStoreData1.addBookListItems(newRows, block, true, false);
        // The footer is added only while hasMore holds; binding it is what triggers onLoadMore.
        if (hasMore) {
            // The footer has no block, so its row type is set rather than computed.
            BookStoreData1 footer = BookStoreData1.obtain();
            footer.code = BookStoreData1.TYPE_SPACER;
            footer.viewType = StoreViewType.ITEM_TYPE_FOOT;
            newRows.add(footer);
        }
        showRows(newRows);
    }

    public void appendExtraParams(NetWriter writer, boolean nextPage) {
        // The next page is pageIndex + 1 (pageIndex 3 asks for 4); a fresh load asks for 1.
        writer.append("pageindex", nextPage ? pageIndex + 1 : 1);
    }

    /**
     * Nothing to finish here: this page has no refresh indicator.
     */
    public void onLoadEnd(boolean isCache, boolean isRefresh) {
    }
}
