package com.tormelin.bookdetail.contract;

import com.tormelin.bookdetail.adapter.BookDetailAdapterItem;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.mvp.MvpView;

import java.util.ArrayList;

/**
 * The book detail screen as its presenter drives it: the books to swipe through, the selected
 * one's header, its blocks and comments, the shelf state of the bottom bar, and errors.
 */
public interface BookDetailView extends MvpView {

    /** The detail of the current book could not be loaded. */
    void onError();

    void refreshHeader(BookDetailData book);

    void showBookList(ArrayList<BookDetailData> books);

    void selectBook(int index);

    void replaceListItem(BookDetailAdapterItem oldItem, BookDetailAdapterItem newItem);

    void refreshShelfState();

    void refreshComments();

    /** The current book's data was refreshed (a forced reload ended). */
    void onDataRefreshed();
}
