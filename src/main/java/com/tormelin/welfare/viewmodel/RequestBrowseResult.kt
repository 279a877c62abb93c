/*
 * Reports the outcome of a browse task and shows its result. It sends request 5231 with the task
 * id, type 1 and a complete field of 1 or 0, and waits for the reply synchronously. Only a
 * response with resultState 10000 goes further. A null response or any other state does nothing.
 */
package com.tormelin.welfare.viewmodel

import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.welfare.BrowseData
import com.tormelin.welfare.dialog.TaskStepResultDialog
import java.lang.ref.WeakReference

/**
 * 浏览页结果
 */
fun requestBrowseResult(
    weak: WeakReference<WelfareViewModel>,
    browseData: BrowseData,
    success: Boolean,
    model: WelfareViewModel
) {
    weak.get()?.let {
        val writer = NetWriter()
        writer.append("taskId", browseData.taskId)
        writer.append("type", 1)
        writer.append("complete", if (success) 1 else 0)

        val url = writer.url(5231)
        val actionBuilder =
            model.httpHelper.newBuilder<ProtocolData.Response_5231>()
                .apply {
                    responseClass = ProtocolData.Response_5231::class.java
                    requestCode = 5231
                    this.url = url
                    silent = false
                }
        val res = actionBuilder.executeSync()

        if (null != res) {
            if (res.resultState == 10000) {
                val data = res.data

                // With no payload, the view model's reward query runs instead. With a payload, the
                // payload is posted to taskPopLiveData as a TaskStepResult whose last flag is
                // false.
                if (null == data) {
                    model.requestTaskRewardData(browseData.taskId, browseData.taskType)
                    return
                }

                model.taskPopLiveData.postValue(
                    TaskStepResultDialog.TaskStepResult(
                        data.taskId,
                        data.taskType,
                        data, false
                    )
                )
            }
        }
    }
}
