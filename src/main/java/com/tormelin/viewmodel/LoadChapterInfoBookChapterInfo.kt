/*
 * Loads one chapter by index through ChapterDownloadUtil.loadChapter, passing the open-book state
 * and read parameters, with null always as the last argument.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.BookDetailState
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import com.tormelin.zone.novelzone.NovelReadPara

suspend inline fun loadChapterInfoBookChapterInfo(
    chapterDownloadUtil: ChapterDownloadUtil,
    chapterIndex: Int,
    textOpenInfo: BookDetailState,
    readPara: NovelReadPara?
) = chapterDownloadUtil.loadChapter(chapterIndex, textOpenInfo, readPara, null)
