/*
 * Wraps one of four browse sources (a task, a half-screen ad unlock activity, an ad or a welfare
 * browse item) behind BrowseInfo, so callers read seconds, action link and tracking data the same
 * way. Each typed constructor copies guideSeconds and a button text from its source and stores the
 * source in the matching field. The factory functions also set the enabled flag. The getters check
 * the source fields in a fixed priority order and return 0 or "" when none is set.
 */
package com.tormelin.welfare.dialog

import com.tormelin.netprotocol.data.AdmobAdDto20018
import com.tormelin.netprotocol.data.HalfScreenAdUnlockActVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.welfare.BrowseData

/**
 * The primary constructor is internal; instances are otherwise made through the typed constructors
 * or the factory.
 */
class BrowseTaskInfo internal constructor(
    val guideSeconds: Int,
    val btnText: String,
) : BrowseInfo {
    /**
     * All source fields are mutable. If more than one is set, each getter's priority order decides
     * which source it reads.
     */
    var task: TaskVo? = null
    var halfScreenAd: HalfScreenAdUnlockActVo? = null
    var welfareTask: BrowseData? = null

    /**
     * Defaults to true; newAdmobInfo never changes it.
     */
    var enabled = true

    // 是否缺少广告数据
    override fun isAdMissing(): Boolean = admobAd == null

    /**
     * Checks welfareTask, task, halfScreenAd, then admobAd, and a null value from a set source
     * falls through to the next one. A task with null seconds plus an ad with 15 gives 15; no
     * source gives 0.
     */
    override fun getBrowsingSeconds(): Int {
        return welfareTask?.browsingSeconds ?: task?.browsingSeconds
                ?: halfScreenAd?.browsingSeconds
                ?: admobAd?.browsingSeconds ?: 0
    }

    /**
     * Reads only halfScreenAd and admobAd, so an instance holding only a task or welfare item
     * returns "".
     */
    override fun getExtraParam(): String? {
        return when {
            halfScreenAd != null -> halfScreenAd!!.extraParam
            admobAd != null -> admobAd!!.extraParam
            else -> ""
        }
    }

    /**
     * The first non-null source wins even when its link is null; later sources are not consulted,
     * unlike getBrowsingSeconds.
     */
    override fun getNdAction(): String? {
        return when {
            welfareTask != null -> welfareTask!!.link
            task != null -> task!!.btnNdaction
            halfScreenAd != null -> halfScreenAd!!.btnNdaction
            admobAd != null -> admobAd!!.ndactionLink
            else -> ""
        }
    }

    /**
     * Same priority and no fall-through as getNdAction.
     */
    override fun getSensorsData(): String? {
        return when {
            welfareTask != null -> welfareTask!!.sensorsData
            task != null -> task!!.sensorsData
            halfScreenAd != null -> halfScreenAd!!.sensorsData
            admobAd != null -> admobAd!!.sensorsData
            else -> ""
        }
    }

    /**
     * Set by the ad constructor. isAdMissing and every getter read it.
     */
    var admobAd: AdmobAdDto20018? = null

    /**
     * A null source still builds an instance with 0 seconds and "" text, so every getter returns
     * its default. Only this constructor takes its button text from subhead.
     */
    constructor(task: TaskVo?) : this(
        guideSeconds = task?.guideSeconds ?: 0,
        btnText = task?.subhead ?: ""
    ) {
        this.task = task
    }

    constructor(task: HalfScreenAdUnlockActVo?) : this(
        guideSeconds = task?.guideSeconds ?: 0,
        btnText = task?.browsingText ?: ""
    ) {
        this.halfScreenAd = task
    }

    constructor(task: AdmobAdDto20018?) : this(
        guideSeconds = task?.guideSeconds ?: 0,
        btnText = task?.browsingText ?: ""
    ) {
        this.admobAd = task
    }

    constructor(task: BrowseData?) : this(
        guideSeconds = task?.guideSeconds ?: 0,
        btnText = task?.browsingText ?: ""
    ) {
        this.welfareTask = task
    }

    /**
     * newAdmobInfo has no enabled parameter, so ad infos are always enabled.
     */
    companion object BrowseTaskInfoFactory {
        /**
         * 创建任务的浏览信息
         */
        fun newTaskInfo(
            task: TaskVo?,
            enabled: Boolean = true,
        ): BrowseTaskInfo {
            val info = BrowseTaskInfo(task)
            info.enabled = enabled
            return info
        }

        /**
         * 创建半屏广告解锁活动的浏览信息
         */
        fun newHalfScreenAdInfo(
            task: HalfScreenAdUnlockActVo?,
            enabled: Boolean = true,
        ): BrowseTaskInfo {
            val info = BrowseTaskInfo(task)
            info.enabled = enabled
            return info
        }

        /**
         * 创建广告的浏览信息
         */
        fun newAdmobInfo(task: AdmobAdDto20018?): BrowseTaskInfo {
            return BrowseTaskInfo(task)
        }

        /**
         * 创建福利任务的浏览信息
         */
        fun newWelfareTaskInfo(
            task: BrowseData?,
            enabled: Boolean = true,
        ): BrowseTaskInfo {
            val info = BrowseTaskInfo(task)
            info.enabled = enabled
            return info
        }
    }
}
