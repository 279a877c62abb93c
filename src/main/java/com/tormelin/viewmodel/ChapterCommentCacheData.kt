/*
 * Hands the possibly null chapter info straight to TextViewerViewModel.getChapterCommentCache and
 * returns its result.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo

suspend inline fun chapterCommentCacheData(bookChapterInfo: BookChapterInfo?) =
    TextViewerViewModel.getChapterCommentCache(bookChapterInfo)
