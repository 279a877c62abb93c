/*
 * Makes the same call as loadOnLineAuthorWordData, but passes 3000L instead of 10000L as the third
 * argument.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo

suspend inline fun loadOnLineAuthorWordQuickData(bookChapterInfo: BookChapterInfo, startChapterIndex: Int) =
    TextViewerViewModel.loadOnLineAuthorWord(bookChapterInfo, startChapterIndex, 3000L)
