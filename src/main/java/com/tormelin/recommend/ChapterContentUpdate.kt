/*
 * Loads a book's chapter text through RecommendBookDataHelper on the caller's coroutine context,
 * then switches to the main dispatcher to put it in the holder's content view.
 */
package com.tormelin.recommend

import com.tormelin.netprotocol.ProtocolData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChapterContentUpdate(
    private val bookInfo: ProtocolData.BookDto,
    private val holder: RecommendDialog.DialogViewHolder
) {

    suspend fun updateContent() {
        val loadChapterContent: String? = RecommendBookDataHelper.getChapterContent(bookInfo)
        withContext(Dispatchers.Main) {
            holder.binding?.txContent?.text = loadChapterContent
        }
    }

}
