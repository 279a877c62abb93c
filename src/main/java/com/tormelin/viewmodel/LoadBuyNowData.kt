/*
 * Requests buy-now data for a chapter with request code 200186 on the IO dispatcher. It sends the
 * book and chapter ids, uses a 3 s timeout and runs the request silently. The response, which may
 * be null, is stored on the chapter and posted through `buyNowLive` together with the chapter.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.BuyNowInfo
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loadBuyNowData(
    bookChapterInfo: BookChapterInfo,
    viewModel: TextViewerViewModel
) {
    val netWriter = NetWriter()
    netWriter.append("bookId", bookChapterInfo.bookId)
    netWriter.append("chapterId", bookChapterInfo.getChapterId())
    val response = withContext(Dispatchers.IO) {
        fetchBuyNowResponse(200186, netWriter)
    }
    // The scope may have been cancelled while the request was running.
    if (!isActive) return
    // The response is stored before posting, so it stays with the chapter as well as going out in
    // `BuyNowInfo`.
    bookChapterInfo.buyNowResponse = response
    viewModel.buyNowLive.postValue(BuyNowInfo(bookChapterInfo, response))
}

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun fetchBuyNowResponse(
    tag: Int,
    netWriter: NetWriter
): ProtocolData.Response_200186? {
    return HttpHelper.instance.newBuilder<ProtocolData.Response_200186>()
        .apply {
            responseClass = ProtocolData.Response_200186::class.java
            requestCode = tag
        }
        .setNetWriter(netWriter)
        .timeout(3000L)
        .apply { silent = true }
        .execute()
}
