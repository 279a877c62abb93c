/*
 * Declares what the welfare page's rows and holders call back into the page for. GameTaskListener
 * is a fun interface, so a lambda can stand for it.
 */
package com.tormelin.welfare

import android.view.View
import com.tormelin.analytics.SensorsPayload
import com.tormelin.netprotocol.data.GameTaskInfoVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.netprotocol.data.WelfareFullSignRewardInfoVo
import com.tormelin.netprotocol.data.WelfareSignGetRewardDataVo
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.adapter.WelfareItem

/** What the welfare page's rows ask of the page. */
interface WelfareTaskCallback {
    fun onSignRewards(v: View, list: ArrayList<WelfareSignRewardInfoVo>?)
    fun onGameTaskClick(v: View, vo: TaskVo?, childVo: GameTaskInfoVo)
    fun onSignGetReward(vo: WelfareSignGetRewardDataVo?)
    fun onTaskClick(v: View, vo: TaskVo)
    fun onRefresh()
    fun onWatchVideo(v: View, ndaction: String)
    fun onTaskRefresh(vo: TaskVo?)
    /**
     * The sign module's button passes its link here (an empty string when it has none) as vo, and
     * the sign data's taskParam and taskExtra as oid and tpl.
     */
    fun onTaskAction(v: View, vo: String, oid: Int, tpl: Int)
    fun onFullSignReward(taskRewardVo: WelfareFullSignRewardInfoVo?)
    fun onRequestRewardPop()
    fun onNdActionTrack(anchor: View, pageKey: String?, payload: SensorsPayload?)
    fun onShowMore(v: View, item: WelfareItem?)
    fun onTaskItemClick(v: View, item: BrowseData?)
}

/** A tap on a game of a play-games task. */
fun interface GameTaskListener {
    fun onGameTaskClick(it: View, gameTaskInfoVo: GameTaskInfoVo)
}
