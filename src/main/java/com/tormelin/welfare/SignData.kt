package com.tormelin.welfare

import com.tormelin.netprotocol.data.WelfareCenterSignInfoVo
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo

/**
 * The sign-in module as the page and the sign dialog show it: the server's module, the watch-ad
 * link offered once signed ([rewardLink]) and the rewards just got ([rewardList]).
 */
class SignData(val signInfo: WelfareCenterSignInfoVo) {
    var rewardLink: String? = null
    var rewardList: ArrayList<WelfareSignRewardInfoVo>? = null
    /** A message for the user after an action on the dialog. */
    var message: String? = null

    /** The task the watch-ad button (btnType 3) claims. */
    val taskParam: Int get() = signInfo.taskId
    val taskExtra: Int get() = signInfo.taskType
}
