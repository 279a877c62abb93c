package com.tormelin.viewmodel

import com.tormelin.lib.netreader.NovelChargeInfo
import com.tormelin.zone.ChapterDownloadInfo
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import com.tormelin.zone.novelzone.ROBookChapter
import kotlin.jvm.internal.Ref
import novelread.NovelReadPara
import novelread.NovelReadService

/**
 * Both refs are read once, when the call is made, so reassigning them afterwards does not affect
 * this fetch.
 */
suspend inline fun downloadNextChapterData(
    novelReadService: Ref.ObjectRef<NovelReadService>,
    downloadUtils: ChapterDownloadUtil,
    finalRObc: ChapterDownloadInfo,
    pageIndex: Int,
    nextChapter: Ref.ObjectRef<ROBookChapter?>,
    novelReadPara: NovelReadPara?
): NovelChargeInfo? {
    // A null nextChapter.element is passed as is, and a null charge result is returned unchanged.
    return novelReadService.element.fetchCharge(
        downloadUtils.getDownloadKey(),
        finalRObc.getChapter(pageIndex),
        nextChapter.element,
        novelReadPara
    )
}
