package com.tormelin.welfare

import com.tormelin.netprotocol.data.WelfareCenterSignInfoVo
import com.tormelin.welfare.dialog.TaskStepResultDialog

/**
 * A page to browse for a reward: the link, how long it must be browsed ([browsingSeconds]) and how
 * long the guide before it counts down ([guideSeconds]); reported with protocol 5231 on return.
 */
class BrowseData(
    val taskId: Int,
    val taskType: Int,
    val link: String?,
    val browsingSeconds: Int,
    val guideSeconds: Int,
    val browsingText: String?,
    val sensorsData: String?,
) {
    companion object {
        /** The sign module's browse button (btnType 4). */
        @JvmStatic
        fun fromSignInfo(signInfo: WelfareCenterSignInfoVo): BrowseData {
            val btn = signInfo.btnInfo
            return BrowseData(signInfo.taskId, signInfo.taskType, btn?.btnLink, btn?.browsingSeconds ?: 0,
                btn?.guideSeconds ?: 0, btn?.btnSubTitle, signInfo.sensorsData)
        }

        /** A task step's browse button (adsType 1). */
        @JvmStatic
        fun fromTaskResult(result: TaskStepResultDialog.TaskStepResult?): BrowseData? {
            val popup = result?.data?.rewardPopup ?: return null
            return BrowseData(result.taskId, result.taskType, popup.adHref, popup.browsingSeconds,
                popup.guideSeconds, popup.tipText, popup.sensorsData)
        }
    }
}
