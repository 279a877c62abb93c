/*
 * Opens a book inside a coroutine and shows the chosen chapter through the weakly held view model.
 * It can first publish the book list. The chapter is either a cached .txt file, used when there is
 * no subtitle, or comes from loadChapterInfo. Cancellation is checked between stages and returns
 * without an error. Any exception marks the open as failed and reports it with the best known file
 * path.
 */
package com.tormelin.viewmodel

import com.alibaba.fastjson.JSON
import com.tormelin.bookread.text.BookDetailState
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.bookread.text.readfile.ReadFileMessages
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import com.tormelin.zone.novelzone.NovelReadPara
import crash.CrashReporter
import com.tormelin.changdulib.util.StringUtil
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

internal suspend fun TextViewerViewModel.startRecognizeJob(
    tempTextOpenInfo: BookDetailState,
    viewModel: TextViewerViewModel,
    viewModelWeakReference: WeakReference<TextViewerViewModel>,
    finalDownLoadUtil: ChapterDownloadUtil?,
    readPara: NovelReadPara
) {
    if (!coroutineContext.isActive) {
        return
    }
    var bookChapterInfo: BookChapterInfo? = null
    var result: BookChapterInfo? = null
    try {

        if (tempTextOpenInfo.showBookList) {
            val bookList = tempTextOpenInfo.bookList
            viewModel.applyBookReadData(ReadFileMessages.BookReadData(bookList))
            // With status 0, zero pages and no content, the chapter from buildChapterInfo is shown
            // and nothing else is loaded.
            if (tempTextOpenInfo.status == 0 && tempTextOpenInfo.pageCount == 0 && !tempTextOpenInfo.hasContent) {
                val chapterInfo = viewModel.buildChapterInfo()
                viewModelWeakReference.get()?.showChapter(chapterInfo)
                return
            }
        }

        val restoreChapter = StringUtil.isEmpty(tempTextOpenInfo.subtitle)

        if (".txt".equals(tempTextOpenInfo.source, ignoreCase = true)) {
            // A .txt book counts as cached only when summary names an existing, non-empty file.
            val isCache =
                !StringUtil.isEmpty(tempTextOpenInfo.summary) && File(tempTextOpenInfo.summary).let { file ->
                    file.exists() && file.length() > 0
                }
            if (isCache) {
                bookChapterInfo = BookChapterInfo(
                    tempTextOpenInfo.summary,
                    tempTextOpenInfo.subtitle,
                    tempTextOpenInfo.author,
                    tempTextOpenInfo.category, tempTextOpenInfo.status,
                    tempTextOpenInfo.tags, null
                )
            }
        }

        if (!coroutineContext.isActive) {
            return
        }
        // The cached chapter is used directly only when the subtitle is empty. Its chapter id
        // comes from title, and preloadChapter runs before it becomes the result.
        if (restoreChapter && bookChapterInfo != null) {
            bookChapterInfo.setChapterId(tempTextOpenInfo.title)
            TextViewerViewModel.preloadChapter(finalDownLoadUtil, bookChapterInfo, tempTextOpenInfo)
            result = bookChapterInfo
        } else {

            if (TextViewerViewModel.isDebug) {
                JSON.toJSONString(tempTextOpenInfo)
            }

            // A load exception is reported but not rethrown. A null result then falls back to the
            // cached .txt chapter, if one was built.
            result = try {
                TextViewerViewModel.loadChapterInfo(
                    finalDownLoadUtil,
                    tempTextOpenInfo.status,
                    tempTextOpenInfo,
                    readPara
                )
            } catch (e: Exception) {
                CrashReporter.report(e)
                null
            }
            if (result == null) {
                result = bookChapterInfo
            }
            if (!coroutineContext.isActive) {
                return
            }
        }
        // With neither a loaded nor a cached chapter, a message-less exception sends control to
        // the failure path below.
        val chapter = result ?: throw Exception()
        viewModelWeakReference.get()?.showChapter(chapter)
    } catch (e: Exception) {
        viewModel.onOpenFailed()
        // The reported path prefers the loaded result, then the cached chapter, and is empty when
        // neither exists.
        val failedChapter = result ?: bookChapterInfo
        viewModel.reportBookOpenError(e, tempTextOpenInfo, if (failedChapter == null) "" else failedChapter.filePath)
        CrashReporter.report(e)
        viewModel.showError(e.message)
    } finally {
        // This runs on every exit from the try, including the cancellation returns and the empty
        // book list return.
        viewModel.setLoading(false)
    }
}
