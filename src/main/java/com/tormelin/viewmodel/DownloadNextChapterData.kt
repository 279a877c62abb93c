package com.tormelin.viewmodel

import com.tormelin.lib.netreader.NovelChargeInfo
import com.tormelin.zone.ROBookChapters as ChapterDownloadInfo
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import com.tormelin.zone.novelzone.ROBookChapter
import com.tormelin.zone.novelzone.NovelReadPara
import com.tormelin.zone.novelzone.NovelReadService

/**
 * Fetches the chapter into the book's download folder; pageIndex is the list page it is on.
 */
suspend inline fun downloadNextChapterData(
    novelReadService: NovelReadService,
    downloadUtils: ChapterDownloadUtil,
    finalRObc: ChapterDownloadInfo,
    pageIndex: Int,
    nextChapter: ROBookChapter?,
    novelReadPara: NovelReadPara?
): NovelChargeInfo? {
    // A null nextChapter is passed as is, and a null charge result is returned unchanged.
    return novelReadService.fetchCharge(
        downloadUtils.getDownloadKey(),
        finalRObc,
        nextChapter,
        novelReadPara
    )
}
