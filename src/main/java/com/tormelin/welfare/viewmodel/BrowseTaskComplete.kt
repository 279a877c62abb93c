/*
 * Reports a finished browse task to the server with request 5231, which carries only the task id,
 * and then reloads the welfare page.
 */
package com.tormelin.welfare.viewmodel

import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.netprotocol.netreader.NetWriter
import java.lang.ref.WeakReference

/**
 * 浏览完成奖励
 */
fun browseTaskComplete(
    weak: WeakReference<WelfareViewModel>,
    taskVo: TaskVo,
    model: WelfareViewModel
) {
    weak.get()?.let {
        val writer = NetWriter()
        writer.append("taskId", taskVo.taskId)

        val url = writer.url(5231)
        val actionBuilder =
            model.httpHelper.newBuilder<ProtocolData.BaseResponse>()
                .apply {
                    responseClass = ProtocolData.BaseResponse::class.java
                    requestCode = 5231
                    this.url = url
                    silent = false
                }
        val res = actionBuilder.executeSync()

        // The weak reference is checked again because the view model may be collected during the
        // blocking call. The response itself is never inspected.
        weak.get()?.loadPageData(true)
    }
}
