/*
 * Fetches request 202 for a book and card type on the IO dispatcher, then passes a successful
 * response to the view model.
 */
package com.tormelin.viewmodel

import com.tormelin.netprotocol.netreader.NetWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadLimitCardFree(
    viewModel: TextViewerViewModel,
    bookId: String,
    cardType: Int
) {
    val writer = NetWriter()
    writer.append("bookid", bookId)
    writer.append("type", cardType)
    val url = writer.url(202)
    val response = withContext(Dispatchers.IO) {
        fetchLimitCardNdData(202, url)
    }
    // Null responses and any resultState other than 10000 are dropped.
    if (response?.resultState == 10000) {
        viewModel.response202 = response
        viewModel.postPendingResponse202()
    }
}
