/*
 * Same as paraCommentOnLineData, but passes 3000L instead of 1000L.
 */
package com.tormelin.viewmodel

suspend inline fun paraCommentOnLineDataQuick(bookId: String?, chapterId: String?) =
    TextViewerViewModel.getParaCommentOnLineData(bookId, chapterId, 3000L)
