package com.tormelin.viewmodel

import com.tormelin.HttpHelperExt
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun loadBuyNowResponse(
    tag: Int,
    netWriter: NetWriter
): ProtocolData.Response_200186? {
    // Blocking, silent request for Response_200186 with a 3000 ms timeout, tagged with the
    // caller's tag.
    return HttpHelperExt.newBuilder(HttpHelper.Companion)
        .apply {
            responseClass = ProtocolData.Response_200186::class.java
            this.tag = tag
        }
        .setNetWriter(netWriter)
        .apply { sync = true }
        .timeout(3000L)
        .apply { silent = true }
        .execute()
}
