/*
 * Delegates new-chapter handling to `ChapterDownloadUtil.handleNewChapter`; the receiver scope is
 * not used.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import kotlinx.coroutines.CoroutineScope

internal suspend inline fun CoroutineScope.handleOnNewChapter(
    downloadUtil: ChapterDownloadUtil,
    bookChapterInfo: BookChapterInfo
) {
    downloadUtil.handleNewChapter(bookChapterInfo)
}
