/*
 * Decides whether the main thread is stuck in a recognisable way once a message has run long,
 * reports it, and may end the process. check runs three pattern checks and then a long-block test,
 * in a fixed order. Each check compares the elapsed time endTime2 with a threshold from MyConfig
 * and may match the sampled stack against configured tags. It then uses MyConfig.isFinishApp and
 * the foreground state to decide whether CommonUtils.exitApp follows CommonUtils.reportData. Other
 * entry points cover JobService handler messages, a delayed background stack probe, and reflective
 * access to the top activity's ViewRootImpl, whose cached Field handles and last read values form
 * the object's shared state.
 */
package com.cd.anr.hooker.checker

import android.text.TextUtils
import com.cd.anr.hooker.AnrHooker
import com.cd.anr.hooker.config.MyConfig.INSTANCE as MyConfig
import com.cd.anr.hooker.util.CommonUtils
import com.tormelin.shennong.common.env.ShennongEnv
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.config.SnServerConfig
import com.tormelin.shennong.utils.AppInfoUtils
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.ReflectUtils
import com.tencent.matrix.util.StackUtil
import java.lang.reflect.Field
import kotlin.math.abs

/**
 * Singleton whose cached reflection handles, last read traversal values and post throttle are
 * shared by every caller.
 */
object MainThreadBlockedChecker {
    private const val TAG = "Matrix.MainThreadBlockedChecker"
    /**
     * Filled on first successful lookup in viewRootImplBarrierInfo; while it stays null the lookup
     * is retried on every read.
     */
    private var mTraversalScheduledField: Field? = null
    private var mTraversalBarrierField: Field? = null
    /**
     * Last values read by viewRootImplBarrierInfo, which is the only code here that writes them.
     */
    private var mTraversalScheduled = false
    private var mTraversalBarrier = 0
    /**
     * Wall-clock millis of the last BlockedCheckRunnable post from unscheduleTraversals; with the
     * initial 0, the first call posts as long as the clock reads at least 1000.
     */
    var lastPostTime= 0L

    /**
     * Runs the full-block, JobHandler and stack-plus-message checks in that order with the same
     * arguments, then applies the long-block test below. cost is passed along, but none of these
     * checks read it.
     */
    fun check(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stack: List<StackTraceData>
    ) {
        checkMainThreadFullBlocked(
            message,
            type,
            startTime,
            endTime,
            endTime2,
            cost,
            stack
        )
        checkJobHandlerMessageTimeout(
            message,
            type,
            startTime,
            endTime,
            endTime2,
            cost,
            stack
        )
        checkMainThreadBlockedByStackAndMessage(
            message,
            type,
            startTime,
            endTime,
            endTime2,
            cost,
            stack
        )
        // The long-block test runs only when the configured time is above 10000 ms and the message
        // has lasted at least that long; a threshold of 12000 with endTime2 11999 is skipped.
        val blockTime = MyConfig.mainThreadLongBlockedTime()
        if (blockTime > 10000 && endTime2 >= blockTime) {
            // An idle main thread means nothing is blocked, so the remaining steps are skipped.
            if (!CommonUtils.isMainThreadIdle()) {
                val mainThreadBlockTime = AppInfoUtils.getBlockMessageTimeout()
                // The block-message timeout must be negative with a magnitude of at least 4500:
                // -5000 counts, while -3000 and 5000 do not. Inside the if below, isBlock is true,
                // so switch && isBlock reduces to switch.
                var isBlock =
                    CommonUtils.isMainThreadBlocked() && mainThreadBlockTime < 0 && abs(mainThreadBlockTime) >= 4500
                if (isBlock) {
                    val isForeground = SnNetworHelper.appStateMonitor.isAppForeground()
                    val switch = MyConfig.isFinishMainThreadLongBlocked()
                    val isFinish = MyConfig.isFinishApp(switch && isBlock, isForeground)
                    // The report joins the threshold, flags, all-thread stacks and the live
                    // main-thread Java stack, and it is sent with type 3 rather than the caller's
                    // type.
                    val mainThreadInfo = SnNetworHelper.getAllThreadStacks()
                    val report =
                        "BlockedTime:$blockTime,isBlocked:$isBlock,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,bmt:$mainThreadBlockTime,astacks:${mainThreadInfo}" + ",stack:" + StackUtil.getMainThreadJavaStackTrace()
                    CommonUtils.reportData(
                        "mainThreadLongBlocked",
                        report,
                        message,
                        3,
                        startTime,
                        endTime,
                        endTime2
                    )
                    // Exit comes only after reportData has been handed the report.
                    if (isFinish) {
                        CommonUtils.exitApp()
                    }
                }
            }
        }
    }

    /**
     * Walks up the parent chain of the top activity's decor view and returns the first parent
     * whose runtime class name equals android.view.ViewRootImpl exactly. It returns null when
     * there is no top activity, no window or no match, or when a throwable is caught and logged.
     */
    val viewRootImpl: Any?
        get() {
            val activity = AppInfoUtils.getTopActivity()
            try {
                val decorView = activity?.window?.decorView
                var parent = decorView?.parent
                while (parent != null) {
                    if (TextUtils.equals(parent.javaClass.name, "android.view.ViewRootImpl")) {
                        MatrixLog.i(
                            TAG,
                            "getViewRootImplInfo  --->  viewRootImpl : $parent"
                        )
                        return parent
                    }
                    parent = parent.parent
                }
            } catch (throwable: Throwable) {
                MatrixLog.e(
                    TAG,
                    "findInputEventReceiver  --->  error : $throwable"
                )
            }
            return null
        }

    /**
     * Builds text such as mTraversalScheduled:true,mTraversalBarrier:5 from the current
     * ViewRootImpl. Any throwable during the lookup or the read is logged, and whatever was
     * appended so far, possibly nothing, is returned.
     */
    val viewRootImplBarrierInfo: String?
        get() {
            val sb = StringBuilder()
            try {
                val viewRootImpl = this.viewRootImpl
                // Read ViewRootImpl's traversal state via reflection
                if (mTraversalScheduledField == null) {
                    mTraversalScheduledField =
                        ReflectUtils.getField(viewRootImpl?.javaClass, "mTraversalScheduled")
                }
                if (mTraversalBarrierField == null) {
                    mTraversalBarrierField =
                        ReflectUtils.getField(viewRootImpl?.javaClass, "mTraversalBarrier")
                }
                // The values are read from the instance found in this call, using Field handles
                // that may have been cached from an earlier call.
                mTraversalScheduled = mTraversalScheduledField?.get(viewRootImpl) as Boolean
                mTraversalBarrier = mTraversalBarrierField?.get(viewRootImpl) as Int
                sb.append("mTraversalScheduled:").append(mTraversalScheduled).append(",")
                    .append("mTraversalBarrier:").append(mTraversalBarrier)
            } catch (throwable: Throwable) {
                MatrixLog.e(
                    TAG,
                    "getViewRootImplBarrierInfo  --->  error : $throwable"
                )
            }
            return sb.toString()
        }

    /**
     * Render-block check. It needs the threshold between 3600 and endTime2 inclusive and at least
     * stackSizeLimit sampled frames, then tries each configured render tag in order until
     * CommonUtils.isStartsWithTag matches.
     */
    private fun checkRendererTimeout(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stacks: List<StackTraceData>?
    ) {
        val blockTime = MyConfig.renderBlockTime
        if (ShennongEnv.isDebug()) {
            MatrixLog.i(
                TAG,
                "checkRendererTimeout  --> duration : $endTime2, renderBlockTime : $blockTime"
            )
        }
        // With renderBlockTime 5000, endTime2 6000 passes and endTime2 4000 fails. A configured
        // 3000 never passes, whatever the duration.
        if (blockTime in 3600..endTime2 && stacks != null && stacks.isNotEmpty() && stacks.size >= MyConfig.stackSizeLimit()) {
            // If renderTagList is empty, the loop never runs and isBlock stays true with the
            // initial tag. Otherwise tag ends as the matching entry, or as the last one tried when
            // none match.
            var isBlock = true
            var tag: String? = "J.N."
            for (blockTag in MyConfig.renderTagList) {
                tag = blockTag
                isBlock = CommonUtils.isStartsWithTag(
                    stacks,
                    tag,
                    MyConfig.stackSizeLimit()
                )
                if (isBlock) {
                    break
                }
            }
            MatrixLog.e(
                TAG,
                "checkRendererTimeout  --> isBlocked : $isBlock, tag : $tag"
            )
            if (isBlock) {
                val isForeground = SnNetworHelper.appStateMonitor.isAppForeground()
                val switch = MyConfig.isFinishBlockedRender()
                // Finishing depends on the render switch and the foreground state through
                // isFinishApp, but the report is sent either way.
                val isFinish = MyConfig.isFinishApp(switch, isForeground)
                CommonUtils.reportData(
                    "checkRendererTimeout",
                    "tag:$tag,renderBlockTime:$blockTime,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,$stacks",
                    message,
                    type,
                    startTime,
                    endTime,
                    endTime2
                )
                if (isFinish) {
                    CommonUtils.exitApp()
                }
            }
        }
    }

    /**
     * Thread-lock check with the same gating as the render check, using threadBlockTime and
     * threadTagList instead.
     */
    private fun checkThreadLocked(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stacks: List<StackTraceData>?
    ) {
        val blockTime = MyConfig.threadBlockTime
        if (ShennongEnv.isDebug()) {
            MatrixLog.e(
                TAG,
                "checkThreadBlock  --> duration : $endTime2, threadBlockTime : $blockTime"
            )
        }
        if (blockTime in 3600..endTime2 && stacks != null && stacks.isNotEmpty() && stacks.size >= MyConfig.stackSizeLimit()) {
            // As in the render check, an empty threadTagList leaves isBlock true with the initial
            // tag.
            var isBlock = true
            var tag: String? = "java.lang.Object.wait"
            for (blockedTag in MyConfig.threadTagList) {
                tag = blockedTag
                isBlock = CommonUtils.isStartsWithTag(
                    stacks,
                    tag,
                    MyConfig.stackSizeLimit()
                )
                if (isBlock) {
                    break
                }
            }
            MatrixLog.e("Matrix.MainThreadBlockedChecker", "checkThreadBlock  --> isBlocked : $isBlock")
            if (isBlock) {
                val isForeground = SnNetworHelper.appStateMonitor.isAppForeground()
                val switch = MyConfig.isFinishBlockedThread()
                val isFinish = MyConfig.isFinishApp(switch, isForeground)
                CommonUtils.reportData(
                    "checkThreadBlock",
                    "tag:$tag,threadBlockTime:$blockTime,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,$stacks",
                    message,
                    type,
                    startTime,
                    endTime,
                    endTime2
                )
                if (isFinish) {
                    CommonUtils.exitApp()
                }
            }
        }
    }

    /**
     * Binder check with the same time and stack-size gating. It matches all of MyConfig.blockTags
     * in one isStartsWithTags call rather than tag by tag, so no tag appears in the report.
     */
    private fun checkAndProcessBinder(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stacks: List<StackTraceData>?
    ) {
        val blockTime = MyConfig.binderBlockTime
        if (ShennongEnv.isDebug()) {
            MatrixLog.i(
                TAG,
                "checkAndProcessBinder  --> duration : $endTime2, binderBlockTime : $blockTime, ${StackUtil.getMainThreadJavaStackTrace()}"
            )
        }
        if (blockTime in 3600..endTime2 && stacks != null && stacks.isNotEmpty() && stacks.size >= MyConfig.stackSizeLimit()) {
            val isBlock = CommonUtils.isStartsWithTags(stacks, MyConfig.blockTags, MyConfig.stackSizeLimit())
            MatrixLog.e(
                TAG,
                "checkAndProcessBinder  --> isBlocked : $isBlock"
            )
            if (isBlock) {
                val isForeground = SnNetworHelper.appStateMonitor.isAppForeground()
                val switch = MyConfig.isFinishBlockedBinder()
                val isFinish = MyConfig.isFinishApp(switch, isForeground)
                CommonUtils.reportData(
                    "checkAndProcessBinder",
                    "binderBlockTime: $blockTime,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,$stacks",
                    message,
                    type,
                    startTime,
                    endTime,
                    endTime2
                )
                if (isFinish) {
                    CommonUtils.exitApp()
                }
            }
        }
    }

    /**
     * Uses a strict upper bound: the threshold must be at least 3600 and below endTime2, so a
     * threshold equal to the duration does not fire. Here the finish setting is an Int mode: 2
     * reports and exits unconditionally, and any other positive value lets isFinishApp decide with
     * the foreground state.
     */
    fun checkMainThreadFullBlocked(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stack: List<StackTraceData>
    ) {
        val blockTime = MyConfig.mainThreadFullBlockedTime()
        if (ShennongEnv.isDebug()) {
            MatrixLog.i(
                TAG,
                "checkMainThreadFullBlocked  --> duration : $endTime2, mainThreadFullBlockedTime : $blockTime"
            )
        }
        if (blockTime in 3600..<endTime2) {
            if (CommonUtils.isMainThreadFullBlocked(stack)) {
                val isForeground = SnNetworHelper.appStateMonitor.isAppForeground()
                val switch = MyConfig.isFinishMainThreadFullBlocked()
                val isFinish = MyConfig.isFinishApp(switch > 0, isForeground)
                // The mode is read again here rather than reusing switch, and this path labels its
                // report fullBlockedTime2 so the two branches can be told apart.
                if (MyConfig.isFinishMainThreadFullBlocked() == 2) {
                    CommonUtils.reportData(
                        "checkMainThreadFullBlocked",
                        "fullBlockedTime2:$blockTime,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,$stack",
                        message,
                        type,
                        startTime,
                        endTime,
                        endTime2
                    )
                    CommonUtils.exitApp()
                } else {
                    CommonUtils.reportData(
                        "checkMainThreadFullBlocked",
                        "fullBlockedTime:$blockTime,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,$stack",
                        message,
                        type,
                        startTime,
                        endTime,
                        endTime2
                    )
                    if (isFinish) {
                        CommonUtils.exitApp()
                    }
                }
            }
        }
    }

    /**
     * Acts only when the app is in the background and a positive delay is configured, by
     * scheduling a probe on AnrHooker.myHandler; if that handler is null, nothing is posted. The
     * foreground flag in the report is the one captured at call time.
     */
    fun checkContentObserver(message: String?) {
        val isAppActive = SnNetworHelper.appStateMonitor.isAppForeground()
        val delay = MyConfig.checkContentObserverDelayTime()
        if (!isAppActive && delay > 0) {
            AnrHooker.myHandler?.postDelayed({
                // After the delay, the probe exits only when the stack-based switch is on and the
                // main-thread stack text mentions getStreamVolume or getStreamMaxVolume. Otherwise
                // nothing is reported.
                val getMainThreadJavaStack = CommonUtils.mainThreadStacks
                val isFinish = MyConfig.finishContentObserverByStacks()
                if (isFinish && (getMainThreadJavaStack.contains("getStreamVolume") || getMainThreadJavaStack.contains(
                        "getStreamMaxVolume"
                    ))
                ) {
                    // The timing arguments are constants rather than measured values, with 5000 in
                    // the endTime2 position.
                    CommonUtils.reportData(
                        "checkBgContentObserver",
                        "isFinish:true,isAppForeground:$isAppActive,switch:${isFinish},delayTime:$delay,stack:$getMainThreadJavaStack",
                        message,
                        1,
                        1L,
                        1L,
                        5000L
                    )
                    CommonUtils.exitApp()
                }
            }, delay.toLong())
        }
    }

    /**
     * Applies only to messages whose text names JobServiceEngine$JobHandler, and only while a
     * positive delay is configured.
     */
    fun checkJobHandlerMessageTimeout(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stack: List<StackTraceData>
    ) {
        if (message == null || !message.contains("android.app.job.JobServiceEngine\$JobHandler") || MyConfig.jobHandlerMsgDelayTime() <= 0) {
            return
        }
        val isAppActive = SnNetworHelper.appStateMonitor.isAppForeground()
        // Before the server config has loaded, it reports and exits at once, whatever the
        // duration.
        if (!SnServerConfig.isConfigLoaded) {
            CommonUtils.reportData(
                "jobHandlerMessageTimeout",
                "isConfigLoaded:false,isFinish:true,isAppForeground:$isAppActive,process:${MyConfig.processJobServiceMsg()}delayTime:${MyConfig.jobHandlerMsgDelayTime()},$stack",
                message,
                type,
                startTime,
                endTime,
                endTime2
            )
            CommonUtils.exitApp()
            return
        }
        // Mode 2 with the duration at or past the delay exits unconditionally, for example delay
        // 3000 with endTime2 3200. With endTime2 2000, control falls to the else branch.
        if (MyConfig.processJobServiceMsg() == 2 && endTime2 >= MyConfig.jobHandlerMsgDelayTime()) {
            CommonUtils.reportData(
                "jobHandlerMessageTimeout",
                "isFinish:${endTime2 >= MyConfig.jobHandlerMsgDelayTime()},isAppForeground:$isAppActive,process:${MyConfig.processJobServiceMsg()},delayTime:${MyConfig.jobHandlerMsgDelayTime()},$stack",
                message,
                type,
                startTime,
                endTime,
                endTime2
            )
            CommonUtils.exitApp()
        } else {
            // Every other JobHandler message that reaches this point is reported. Finishing needs
            // mode 1, the delay to be reached, and isFinishApp's result for the foreground state.
            val switch = MyConfig.isFinishApp(
                endTime2 >= MyConfig.jobHandlerMsgDelayTime() && MyConfig.processJobServiceMsg() == 1,
                isAppActive
            )
            CommonUtils.reportData(
                "jobHandlerMessageTimeout",
                "isFinish:${switch},isAppForeground:$isAppActive,process:${MyConfig.processJobServiceMsg()}" + "delayTime:${MyConfig.jobHandlerMsgDelayTime()},$stack",
                message,
                type,
                startTime,
                endTime,
                endTime2
            )
            if (switch) {
                CommonUtils.exitApp()
            }
        }
    }

    /**
     * Only type 1 messages are examined. It uses the strict bound where the threshold is at least
     * 3600 and below endTime2, and it uses the extended matcher limited to stackSizeNomal frames
     * on a non-idle main thread.
     */
    fun checkMainThreadBlockedByStackAndMessage(
        message: String?,
        type: Int,
        startTime: Long,
        endTime: Long,
        endTime2: Long,
        cost: Long,
        stack: List<StackTraceData>
    ) {
        if (type != 1) {
            return
        }
        val blockTime = MyConfig.mainThreadRealBlockedTime()
        if (ShennongEnv.isDebug()) {
            MatrixLog.i(
                TAG,
                "checkMainThreadBlockedByStackAndMessage  --> duration : $endTime2, mainThreadRealBlockedTime : $blockTime"
            )
        }
        if (blockTime in 3600..<endTime2) {
            if (!CommonUtils.isMainThreadIdle() && CommonUtils.isStartsWithTagsExt(
                    stack, MyConfig.blockTags, MyConfig.stackSizeNomal()
                )
            ) {
                val isForeground = SnNetworHelper.appStateMonitor.isAppForeground()
                val switch = MyConfig.isFinishMainThreadRealBlocked()
                val isFinish = MyConfig.isFinishApp(switch, isForeground)
                // Nothing is reported unless the decision is to finish, so a match that does not
                // exit leaves no record.
                if (isFinish) {
                    CommonUtils.reportData(
                        "checkMainThreadBlockedByStackAndMessage",
                        "blockedTime:$blockTime,switch:$switch,isFinish:$isFinish,isAppForeground:$isForeground,$stack",
                        message,
                        type,
                        startTime,
                        endTime,
                        endTime2
                    )
                    CommonUtils.exitApp()
                }
            }
        }
    }

    /**
     * Builds a fixed 20-entry stack and logs whether isStartsWithTagsExt and isStartsWithTags each
     * match it against MyConfig.blockTags with a limit of 10 frames. It never reports or exits.
     */
    fun testWvBlock() {
        val stack = ArrayList<StackTraceData>()
        stack.add(StackTraceData("J.N._V_JJJO(Native Method)\\n", 0L))
        stack.add(StackTraceData("J.N._Z_I(Native Method)\\nWV.ry.e(chromium-TrichromeWebViewGoogle", 0L))
        stack.add(StackTraceData("J.N._J_ZJO(Native Method)\\nWV.XD.b", 0L))
        stack.add(StackTraceData("J.N._J_ZJO(Native Method)\\nWV.XD.b", 0L))
        stack.add(StackTraceData("J.N._J_ZJO(Native Method)\\nWV.XD.b", 0L))
        stack.add(StackTraceData("J.N._J_ZJO(Native Method)\\nWV.XD.b", 0L))
        stack.add(StackTraceData("J.N._J_ZJO(Native Method)\\nWV.XD.b", 0L))
        stack.add(StackTraceData("J.N._J_ZJO(Native Method)\\nWV.XD.b", 0L))
        stack.add(StackTraceData("J.N._Z(Native Method)\\nWV.sV.run", 0L))
        stack.add(StackTraceData("J.N._V_O(Native Method)\\norg.chromium.android_webview", 0L))
        stack.add(StackTraceData("J.N._I_Z(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._I_Z(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._I_Z(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._I_Z(Native Method)\\norg.chromium.content", 0L))
        stack.add(StackTraceData("J.N._I_Z(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._V(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._V(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._V(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._V(Native Method)\\norg.chromium.content.browser", 0L))
        stack.add(StackTraceData("J.N._V(Native Method)\\norg.chromium.content.browser", 0L))
        val isBlock2 = CommonUtils.isStartsWithTagsExt(stack, MyConfig.blockTags, 10)

        val isBlock =
            CommonUtils.isStartsWithTags(stack, MyConfig.blockTags, 10)
        MatrixLog.e(
            TAG,
            "testWvBlock  --> isBlocked : $isBlock"
        )

        MatrixLog.e(
            TAG,
            "testWvBlock  --> isBlocked : $isBlock,  isStartsWithTagsExt : $isBlock2"
        )
    }

    /**
     * Cancels the current ViewRootImpl's scheduled traversal by reflection when one is found. It
     * then posts a BlockedCheckRunnable to the main handler at most once per 1000 ms of wall-clock
     * time.
     */
    fun unscheduleTraversals() {
        val viewRootImpl = this.viewRootImpl
        if (viewRootImpl != null) {
            CommonUtils.invokeMyMethod(viewRootImpl, "unscheduleTraversals")
        }
        val now = System.currentTimeMillis()
        // With the last post at 10000, a call at 10500 skips posting and a call at 11000 posts and
        // updates lastPostTime. The unschedule step above runs on every call regardless.
        if (now - lastPostTime >= 1000 * 1L) {
            lastPostTime = now
            MatrixHandlerThread.getDefaultMainHandler().post(BlockedCheckRunnable())
        }
    }

    @JvmStatic
    fun logRunInMainThread() {
        MatrixLog.i(TAG, "run in main thread")
    }

}
