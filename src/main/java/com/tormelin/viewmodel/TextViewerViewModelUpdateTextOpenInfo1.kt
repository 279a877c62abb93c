/*
 * Fills in a book's open state before it is read. For a .txt book with no subtitle, it sets the
 * charset detection mode and detects the charset from summary. For an .epub, it copies the book's
 * title and author into author and writer. It then resets the DensityUtil state flag, which a
 * stored state of 1 for the category key can clear.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.BookDetailState
import crash.CrashReporter
import com.tormelin.changdulib.util.StringUtil
import settings.DensityUtil
import bookstate.BookStateStore
import charset.CharsetHelper
import epub.EpubInfo
import epub.EpubReader
import com.tormelin.frame.FrameConst

/**
 * 尝试更新textOpenInfo，修复一些不全的参数
 */
internal fun updateTextOpenInfo(textOpenInfo: BookDetailState) {
    try {
        // A failure in charset detection is reported and does not stop the EPUB and state steps
        // that follow.
        if (StringUtil.isEmpty(textOpenInfo.subtitle)
            && ".txt".equals(textOpenInfo.source, ignoreCase = true)
        ) {
            CharsetHelper.setMode(3)
            CharsetHelper.charset = CharsetHelper.detectCharset(textOpenInfo.summary)
        }
    } catch (e: Throwable) {
        CrashReporter.report(e)
    }

    if (".epub".equals(textOpenInfo.source, ignoreCase = true)) {
        try {
            var book: EpubInfo? = null

            // The EPUB title always replaces the book name (kept in author by parseChapterInfo; subtitle
            // is the book id); the writer is replaced only by a non-empty one.
            book = EpubReader.open(textOpenInfo.summary).readInfo()
            if (book != null) {
                textOpenInfo.author = book.getTitle()
                if (!StringUtil.isEmpty(book.getAuthor())) {
                    textOpenInfo.writer = book.getAuthor()
                }
            }

        } catch (e: Exception) {
            CrashReporter.report(e)
        }
    }

    // The flag starts true. Only the block passed to FrameConst.execute can clear it, and that
    // block is scheduled only for a non-empty category while state checks are enabled.
    DensityUtil.setStateFlag(true)
    if (!StringUtil.isEmpty(textOpenInfo.category) && DensityUtil.isStateCheckEnabled()) {
        val stateKey = DensityUtil.getStateKey(textOpenInfo.category)
        FrameConst.execute {
            if (BookStateStore.getInstance().getState(stateKey, textOpenInfo.subtitle) == 1) {
                DensityUtil.setStateFlag(false)
            }
        }
    }

}
