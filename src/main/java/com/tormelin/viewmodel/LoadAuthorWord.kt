/*
 * Fetches the author's note for a chapter and re-posts the chapter once the note is applied. It
 * first polls for chapter content, waiting up to about three seconds. It gives up quietly when
 * content never appears, the request returns null or a non-10000 state, or applying the note
 * fails.
 */
package com.tormelin.viewmodel

import com.alibaba.fastjson.JSON
import com.tormelin.bookread.text.readfile.BookChapterInfo
import kotlinx.coroutines.delay
import com.tormelin.changdulib.util.StringUtil

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun TextViewerViewModel.loadAuthorWord(
    bookChapterInfo: BookChapterInfo,
    startChapterIndex: Int
) {
    var count = 0
    // Three checks one second apart, so at most about 3 s of waiting before giving up.
    while (StringUtil.isEmpty(bookChapterInfo.getChapterContent()) && count < 3) {
        delay(1000L)
        count++
    }
    if (StringUtil.isEmpty(bookChapterInfo.getChapterContent())) {
        return
    }

    // 获取作者的话
    val response30010 =
        TextViewerViewModel.requestAuthorWord(bookChapterInfo, startChapterIndex)
            ?: return

    if (response30010.resultState != 10000) {
        return
    }

    // Only a successful apply triggers a new post, so observers are not notified for nothing.
    if (!TextViewerViewModel.applyAuthorWord(bookChapterInfo, response30010, true)) {
        return
    }

    if (TextViewerViewModel.isDebug) {
        JSON.toJSONString(response30010)
    }
    chapterLoadedLive.postValue(bookChapterInfo)
}
