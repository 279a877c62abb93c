/*
 * Fetches the watermark for the chapter's book, applies it to the chapter, and posts the chapter
 * through chapterInfoLive only when updateWaterMark returns true.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.zone.novelzone.ChapterDownloadUtil

internal fun updateWordWaterMarkInfo(
    finalDownloadUtils: ChapterDownloadUtil,
    bookChapterInfo: BookChapterInfo,
    viewModel: TextViewerViewModel
) {

    val waterMask: ProtocolData.WaterMark? = finalDownloadUtils.getWaterMark(
        bookChapterInfo.bookId
    )

    if (bookChapterInfo.updateWaterMark(waterMask)) {

        viewModel.chapterInfoLive().postValue(bookChapterInfo)
    }
}
