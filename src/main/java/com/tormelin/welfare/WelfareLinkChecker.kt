package com.tormelin.welfare

import com.tormelin.netprotocol.data.WelfareFullSignRewardInfoVo
import com.tormelin.netprotocol.data.WelfareSignGetRewardDataVo

object WelfareLinkChecker {
    /** A link that opens a page to browse: a web address. */
    @JvmStatic
    fun isBrowseLink(link: String?): Boolean =
        link != null && (link.startsWith("http://") || link.startsWith("https://"))

    /** The full-sign reward as a reward list to obtain. */
    @JvmStatic
    fun processFullSignInfo(data: WelfareFullSignRewardInfoVo): WelfareSignGetRewardDataVo =
        WelfareSignGetRewardDataVo().apply {
            title = data.title
            subTitle = data.desc
            rewardList = ArrayList(data.rewards ?: emptyList())
            btnText = data.btnText
            btnLink = data.btnLink
            hasGet = data.hasGet
        }
}
