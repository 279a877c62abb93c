/*
 * Opens a chapter for reading. It takes the stored copy when one is available and otherwise
 * downloads the chapter. On the download path it clears the waiting state, then reports any error
 * and stops, or sets the chapter up and shows it. Work stops silently if the scope is cancelled or
 * the view model behind `weakReference` has been collected.
 */
package com.tormelin.viewmodel

import com.tormelin.R
import com.tormelin.bookread.text.BookDetailState
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import com.tormelin.changdulib.util.StringUtil
import com.tormelin.resources.ResourceUtils
import com.tormelin.zone.novelzone.NovelReadPara
import java.lang.ref.WeakReference

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun CoroutineScope.jumpChapter(
    buyType: Int,
    chapterIndex: Int,
    viewModel: TextViewerViewModel,
    downloadUtils: ChapterDownloadUtil,
    readPara: NovelReadPara,
    weakReference: WeakReference<TextViewerViewModel>,
    textOpenInfo: BookDetailState,
    showWaiting: Boolean
) {
    var errorMsg: String? = null
    // A non-zero `buyType` with a real index skips the local copy and forces a fresh download. A
    // `chapterIndex` of -1 always tries the local load first.
    var chapterInfo = if (buyType != 0 && chapterIndex != -1)
        null
    else
        viewModel.loadChapterInfo(
            downloadUtil = downloadUtils,
            newChapterIndex = chapterIndex,
            readPara = readPara
        )

    if (!isActive)
        return

    if (chapterInfo == null) {
        // 如果未下载章节内容 则进行下载
        if (!isActive)
            return

        try {
            chapterInfo = TextViewerViewModel.downloadChapter(
                downloadUtil = downloadUtils,
                newChapterIndex = chapterIndex,
                readPara = readPara,
                textDetailState = textOpenInfo
            )
        } catch (e: Exception) {
            // A download failure does not propagate; its message, or a generic open-failure
            // string, is shown later.
            errorMsg = e.message ?: ResourceUtils.getString(R.string.reader_open_failed)
        }

        if (!isActive)
            return

        val current = weakReference.get() ?: return

        // Loading is cleared only on the download path, before either the error or the chapter is
        // shown.
        if (showWaiting) {
            current.setLoading(false)
        }

        if (!StringUtil.isEmpty(errorMsg)) {
            current.showError(errorMsg)

            return
        }

        // Bit 1 of `buyType` requests a reload notice, so `buyType` 3 shows it and `buyType` 2
        // forces a download without it. The notice is shown through `showError`.
        if ((buyType and 1) == 1) {
            val successMsg = ResourceUtils.getString(R.string.success_chapter_reload)
            if (!StringUtil.isEmpty(successMsg)) {
                current.showError(successMsg)
            }
        }

        // Setup runs only for freshly downloaded chapters; the local-load branch shows the chapter
        // as it was loaded.
        TextViewerViewModel.setupChapterInfo(
            chapterInfo = chapterInfo,
            readParameter = textOpenInfo,
            downloadUtil = downloadUtils
        )

        current.showChapter(chapterInfo)
    } else {
        val current = weakReference.get() ?: return
        current.showChapter(chapterInfo)
    }
}
