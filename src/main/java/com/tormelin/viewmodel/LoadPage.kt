/*
 * Loads one chapter page through ChapterDownloadUtil, passing no listener.
 */
package com.tormelin.viewmodel

import com.tormelin.zone.novelzone.ChapterDownloadUtil

suspend fun loadPage(
    downloadUtils: ChapterDownloadUtil,
    pageIndex: Int
) {
    downloadUtils.loadChapterPage(pageIndex, null)
}
