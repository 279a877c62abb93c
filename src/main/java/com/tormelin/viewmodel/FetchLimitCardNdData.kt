package com.tormelin.viewmodel

import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData

suspend fun fetchLimitCardNdData(tag: Int, url: String): ProtocolData.Response202? {
    return HttpHelper.instance.newBuilder<ProtocolData.Response202>().apply {
        responseClass = ProtocolData.Response202::class.java
        requestCode = tag
        this.url = url
        // executeSync blocks until it completes, which is why callers wrap this call in
        // Dispatchers.IO.
    }.executeSync()
}
