package com.tormelin.recommend

import com.tormelin.download.DownloadManager
import com.tormelin.netprotocol.ProtocolData

/** The first chapter of a recommended book, read from the server (blocking: off the main thread). */
object RecommendBookDataHelper {
    @JvmStatic
    fun getChapterContent(book: ProtocolData.BookDto): String? {
        val url = book.chapterUrl
        if (url.isNullOrEmpty()) return null
        return DownloadManager.getInstance().downloadString(url, 10000)
    }
}
