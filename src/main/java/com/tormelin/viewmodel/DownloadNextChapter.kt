/*
 * Prefetches the five chapters after the one being read. For each, it looks the chapter up in the
 * chapter list and loads that chapter's page of the list if the chapter is missing. It downloads
 * the chapter on the IO dispatcher only when no local file path exists and `needDownload` accepts
 * it. One `NovelReadService` is created the first time a download is needed and reused for the
 * rest of the loop. The loop returns early on cancellation or when a chapter cannot be found even
 * after loading its page.
 */
package com.tormelin.viewmodel

import com.tormelin.zone.ChapterUrlHelper
import com.tormelin.zone.ROBookChapters
import com.tormelin.changdulib.util.StringUtil
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import com.tormelin.zone.novelzone.NovelReadPara
import com.tormelin.zone.novelzone.NovelReadService

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun TextViewerViewModel.downloadNextChapter(
    scope: CoroutineScope,
    curReadChapterIndex: Int,
    finalRObc: ROBookChapters,
    downloadUtils: ChapterDownloadUtil,
    chaptersUrl: String,
    novelReadPara: NovelReadPara?
) {
    var novelReadService: NovelReadService? = null

    // 预下载后5章
    for (i in 0..4) {
        if (!scope.isActive)
            return

        val nextIndex = curReadChapterIndex + i + 1
        var chapter = finalRObc.getChapter(nextIndex)

        // Pages hold 100 chapters and are numbered from 1, for example nextIndex 250 gives
        // 250/100+1 = 3.
        val pageIndex = nextIndex.div(100).plus(1)

        // 如果pageIndex没有加载，则先加载新一页章节数据
        if (chapter == null) {
            loadPage(downloadUtils, pageIndex)
            chapter = finalRObc.getChapter(nextIndex)
        }

        if (chapter == null)
            // This returns rather than continuing, so one missing chapter ends the whole prefetch.
            return

        // An empty file path is taken to mean the chapter is not yet stored locally.
        if (StringUtil.isEmpty(ChapterDownloadUtil.getChapterFilePath(chapter))) {
            if (!scope.isActive)
                return

            if (downloadUtils.needDownload(chapter, i)) {
                if (novelReadService == null) {
                    novelReadService = NovelReadService(ChapterUrlHelper.parse(chaptersUrl))
                }
                withContext(Dispatchers.IO) {
                    downloadNextChapterData(
                        novelReadService = novelReadService!!,
                        downloadUtils = downloadUtils,
                        finalRObc = finalRObc,
                        pageIndex = pageIndex,
                        nextChapter = chapter,
                        novelReadPara = novelReadPara,
                    )
                }
            }
        }
    }
}
