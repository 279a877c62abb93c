/*
 * Fetches a task's reward outcome with request 5307 and routes it by the returned dataType. The
 * gameId field is added only when appGameId is non-null. Only resultState 10000 with a non-null
 * payload goes on. In that case loadPageData(false) runs after the branch, whatever the dataType
 * is.
 */
package com.tormelin.welfare.viewmodel

import com.tormelin.common.ToastUtil
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.welfare.dialog.TaskStepResultDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun requestTaskRewardData(
    taskId: Int,
    taskType: Int,
    dataType: Int,
    appGameId: Long?,
    model: WelfareViewModel,
) {
    val writer = NetWriter()
    writer.append("taskId", taskId)
    writer.append("taskType", taskType)
    writer.append("dataType", dataType)

    appGameId?.let {
        writer.append("gameId", it)
    }

    val url = writer.url(5307)
    val actionBuilder =
        model.httpHelper.newBuilder<ProtocolData.Response_5307>()
            .apply {
                responseClass = ProtocolData.Response_5307::class.java
                requestCode = 5307
                this.url = url
                silent = false
            }
    val res = actionBuilder.executeSync()

    if (null != res) {
        if (res.resultState == 10000) {
            val data = res.data ?: return

            when (data.dataType) {
                1 -> {
                    // Only the toast is switched to the main dispatcher. The LiveData updates
                    // below use postValue, which can be called from any thread.
                    withContext(Dispatchers.Main) {
                        ToastUtil.showToast(com.tormelin.R.string.reward_collection_failed)
                    }
                }

                2 -> {
                    // Type 2 posts only when the popup has a non-empty reward list. Each item is
                    // copied into a WelfareSignRewardInfoVo.
                    data.rewardPopup?.rewards?.takeIf { it.isNotEmpty() }?.let {
                        val startRewards = it.map { item ->
                            WelfareSignRewardInfoVo(item.rewardText, item.img)
                        }

                        model.taskResultLiveData.postValue(ArrayList(startRewards))
                    }
                }

                // Types 3 and 4 share one dialog post, and its last flag is true only for 4. Any
                // other dataType posts nothing but still reaches the reload.
                3, 4 -> {
                    model.taskPopLiveData.postValue(
                        TaskStepResultDialog.TaskStepResult(
                            taskId,
                            taskType,
                            data, 4 == data.dataType
                        )
                    )
                }
            }

            // 请求成功就更新任务
            model.loadPageData(false)
        }
    }
}
