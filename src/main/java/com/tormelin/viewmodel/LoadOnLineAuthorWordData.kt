/*
 * Calls TextViewerViewModel.loadOnLineAuthorWord with the chapter info, the start index and the
 * fixed value 10000L.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo

suspend inline fun loadOnLineAuthorWordData(bookChapterInfo: BookChapterInfo, startChapterIndex: Int) =
    TextViewerViewModel.loadOnLineAuthorWord(bookChapterInfo, startChapterIndex, 10000L)
