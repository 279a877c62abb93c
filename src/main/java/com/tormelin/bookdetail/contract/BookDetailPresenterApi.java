package com.tormelin.bookdetail.contract;

import android.os.Bundle;

import com.tormelin.bookdetail.adapter.BookDetailAdapterItem;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.mvp.IPresent;
import com.tormelin.netprotocol.data.DetailCommentInfoDto;

import java.util.ArrayList;

/**
 * What the book detail screen asks of its presenter: the books and which is selected, loading
 * the detail (148) and its neighbours, another recommended list (150), and the comments.
 */
public interface BookDetailPresenterApi extends IPresent {

    void onStart();

    void onBookListChanged(ArrayList<BookDetailData> books);

    void onCurrentBookChanged(BookDetailData book);

    void onBookSelected(BookDetailData book);

    void prefetchNeighbors(BookDetailData currentBook);

    void loadDetail(boolean isForceNotify);

    void reloadCurrent(boolean isForceNotify);

    void requestRecommendBookList(BookDetailAdapterItem item);

    void openCommentList();

    void openReply(String nickName, DetailCommentInfoDto item);

    /** An "input_event" from the comment screens or this screen's like and delete. */
    void handleInputEvent(Bundle data);

    void supportComment(DetailCommentInfoDto comment);

    void deleteComment(DetailCommentInfoDto comment);
}
