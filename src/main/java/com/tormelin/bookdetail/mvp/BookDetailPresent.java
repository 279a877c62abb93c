/*
 * Contract for the presenter of the book detail screen. It covers the comment actions (submit,
 * delete, bind, update) and binding, listing, showing and updating BookDetailData. It also covers
 * reloading, the loading flag, item clicks and restoring from a Bundle. The nested DefaultImpls
 * holds static forms of the Kotlin default methods, which a Java implementer can delegate to.
 */
package com.tormelin.bookdetail.mvp;

import android.os.Bundle;

import com.tormelin.bookdetail.adapter.BookDetailAdapterItem;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.mvp.IPresent;
import com.tormelin.netprotocol.data.DetailCommentInfoDto;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BookDetailPresent extends IPresent {

    void submitComment(@NotNull DetailCommentInfoDto leaveMsgInfo);

    void deleteComment(@NotNull DetailCommentInfoDto leaveMsgInfo);

    void bindBookDetail(@NotNull BookDetailData bookDetailData);

    void bindComment(@Nullable DetailCommentInfoDto topCmtInfo);

    void loadData();

    void setBookDetailList(@NotNull ArrayList<BookDetailData> list);

    void showBookDetail(@NotNull BookDetailData bookDetailData);

    void refreshCurrentBookInfo(boolean isUserAction);

    void updateBookDetail(@NotNull BookDetailData bookDetailData);

    /**
     * type is never null; DefaultImpls passes an empty string when the caller gives only the
     * comment.
     */
    void updateComment(
            @NotNull String type,
            @Nullable DetailCommentInfoDto topCmtInfo
    );

    void setLoadingState(boolean isLoading);

    void onItemClick(@NotNull BookDetailAdapterItem item);

    void restoreState(@NotNull Bundle args);

    /** Kotlin {@code default} fills. */
    final class DefaultImpls {
        public static void updateComment(@NotNull BookDetailPresent runtimeView, @Nullable DetailCommentInfoDto topCmtInfo) {
            // The two-argument form always supplies the empty string as the type.
            runtimeView.updateComment("", topCmtInfo);
        }
        
        /**
         * Kotlin default-argument bridge: bit 0 of mask marks isUserAction as omitted, and true is
         * then used. For example, mask 1 with false still calls refreshCurrentBookInfo(true),
         * while mask 0 passes false through. A non-null marker means a super call, which throws.
         */
        public static void refreshCurrentBookInfo(
                BookDetailPresent runtimeView, boolean isUserAction, int mask, Object defaultArgumentMarker
        ) {
            if (defaultArgumentMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshCurrentBookInfo");
            } else {
                runtimeView.refreshCurrentBookInfo((mask & 1) != 0 ? true : isUserAction);
            }
        }
    }
}
