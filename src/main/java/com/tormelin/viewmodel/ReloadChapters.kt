package com.tormelin.viewmodel

import com.tormelin.zone.novelzone.ChapterDownloadUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadChapters(
    chapterIndex: Int,
    roChapterDownloadUtil: ChapterDownloadUtil,
    listener: ChapterDownloadUtil.Listener?
) {
    // Chapters are loaded in pages of 100, page numbers start at 1.
    val startBatch = chapterIndex / 100 + 1
    // For example, chapterIndex 250 gives page 3, and only that page is reloaded.
    roChapterDownloadUtil.loadChapterPage(startBatch, null)
    // The listener is notified on the main thread after the page load returns.
    withContext(Dispatchers.Main) { reloadChaptersFinish(listener) }
}
