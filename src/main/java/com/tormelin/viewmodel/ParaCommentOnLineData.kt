/*
 * Passes both possibly null ids to getParaCommentOnLineData with the fixed value 1000L.
 */
package com.tormelin.viewmodel

suspend inline fun paraCommentOnLineData(bookId: String?, chapterId: String?) =
    TextViewerViewModel.getParaCommentOnLineData(bookId, chapterId, 1000L)
