/*
 * Forwards the possibly null chapter info unchanged to TextViewerViewModel.cacheAuthorWord.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo

suspend inline fun cacheAuthorWordData(bookChapterInfo: BookChapterInfo?) =
    TextViewerViewModel.cacheAuthorWord(bookChapterInfo)
