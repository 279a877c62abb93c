package com.tormelin.viewmodel

import com.tormelin.HttpRequestFactory
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData

suspend fun fetchLimitCardNdData(tag: Int, url: String): ProtocolData.Response202? {
    return HttpRequestFactory.newBuilder(HttpHelper.instance).apply {
        responseClass = ProtocolData.Response202::class.java
        autoParse = true
        this.tag = tag
        this.url = url
        // Makes request() block until it completes, which is why callers wrap this call in
        // Dispatchers.IO.
        synchronous = true
    }.request()
}
