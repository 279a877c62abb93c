/*
 * Fetches a chapter's paragraph comments and attaches them to the chapter only when the fetch
 * succeeds and the items differ from what the chapter already holds; the updated chapter is then
 * posted through booleanLive.
 */
package com.tormelin.viewmodel

import com.alibaba.fastjson.JSON
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.bookread.text.readfile.ChapterParaCommentData

internal suspend fun TextViewerViewModel.loadParaCommentMessage(
    bookId: String,
    chapterId: String,
    chapterParaCommentData: ChapterParaCommentData?,
    bookChapterInfo: BookChapterInfo,
    viewModel: TextViewerViewModel
) {
    val fetchParaComment = run {
        TextViewerViewModel.fetchParaComment(bookId, chapterId)
    }
    // Only a non-null response with result state 10000 is used; any other outcome leaves the
    // chapter unchanged.
    if (fetchParaComment != null
            && fetchParaComment.resultState == 10000
    ) {

        // Change is detected by hashing the items' JSON text, so identical items reproduce the
        // stored hash and cause no repost.
        val commentHashCode = JSON.toJSONString(fetchParaComment.items).hashCode()
        if (chapterParaCommentData == null || chapterParaCommentData.hash != commentHashCode) {
            if (TextViewerViewModel.isDebug) {
                bookChapterInfo.toString()
            }
            bookChapterInfo.setParaCommentData(
                ChapterParaCommentData(fetchParaComment.items, commentHashCode, true)
            )
            viewModel.booleanLive.postValue(bookChapterInfo)
        }
    }
}
