/*
 * View contract driven by the book detail presenter: progress, error and empty states, tab
 * selection, showing one book or a list, and replacing an adapter item with a new one.
 */
package com.tormelin.bookdetail.mvp;

import com.tormelin.bookdetail.adapter.BookDetailAdapterItem;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.mvp.IView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface BookDetailViewer extends IView {

    void showProgress();

    void hideProgress();

    void showError();

    void showTab(int position);

    void showEmpty();

    void showBookInfo(@NotNull BookDetailData bookDetailData);

    void showBookDetailList(@NotNull ArrayList<BookDetailData> list);

    void onItemChanged(@NotNull BookDetailAdapterItem oldItem, @NotNull BookDetailAdapterItem newItem);
}
