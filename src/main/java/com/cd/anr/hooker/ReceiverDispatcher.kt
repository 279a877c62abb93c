/*
 * Watches asynchronous broadcast handling and main-looper message load so it can report slow
 * broadcasts and, when configured, end them. loadMethods first registers a message listener.
 * Unless ConsumeInputEvents.hookReceiverWay is 0, it then uses Pine to replace
 * BroadcastReceiver.goAsync and PendingResult.finish. Each PendingResult that goAsync hands out is
 * stored in pendingResultMap, and a BroadcastReceiverAction is posted on
 * ConsumeInputEvents.threadHandler to run 56 seconds later. The finish replacement removes that
 * entry and cancels the post, so only results still unfinished at that point get a delay report.
 * Message counts live in messageList and messageCpuCostTime, which the listener updates through
 * posts to adsHandler.
 */
package com.cd.anr.hooker

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Build
import android.os.Handler

import com.cd.anr.hooker.data.HistoryMessageData
import com.cd.anr.hooker.util.CommonUtils
import com.tormelin.shennong.common.env.ShennongEnv
import com.tencent.matrix.trace.core.MessageOp
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.listeners.IMessageListener
import com.tencent.matrix.trace.util.TimeUtil
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog

import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

import top.canyie.pine1.Pine
import top.canyie.pine1.callback.MethodHook
import top.canyie.pine1.callback.MethodReplacement

object ReceiverDispatcher {
    /**
     * Set by hookPendingResults and cleared when the class or goAsync can't be resolved, so a
     * later call to hookPendingResults tries the lookup again.
     */
    private var broadcastReceiverReflectClass: ReflectClass? = null
    /**
     * Holds PendingResult.finish and its mFinished field. The goAsync replacement and
     * BroadcastReceiverAction call finish through it and skip that call while it is null.
     */
    internal var pendingResultReflectClass: ReflectClass? = null
    /**
     * Set by hookFirebaseReceiver and reset to null when resolution fails, so no Firebase hook is
     * installed in that case.
     */
    internal var firebaseInstanceIdReceiverReflectClass: ReflectClass? = null

    private val BroadcastReceiver_CLASS = "android.content.BroadcastReceiver"
    private val PendingResult_CLASS = "$BroadcastReceiver_CLASS\$PendingResult"
    private const val ReceiverDispatcher_CLASS = "android.app.LoadedApk\$ReceiverDispatcher"
    private val FIREBASE_RECEIVER_CLASS = "com.google.android.gms.cloudmessaging.CloudMessagingReceiver"
    private val METHOD_goAsync = "goAsync"
    private val METHOD_FINISH = "finish"
    private val FIELD_FINISH = "mFinished"
    private val METHOD_CONSTRUCT = "PendingResult"
    private val METHOD_GETRESULT = "getPendingResult"

    /**
     * Also acts as a guard: once hookPendingResult has found and hooked a constructor, later calls
     * return at once.
     */
    private var pendingResultConstructor: Constructor<*>? = null
    private val METHOD_ONRECEIVE = "onReceive"
    private val METHOD_ZZA = "zza"
    /**
     * Created by listenerMessage on a handler thread named adsHandler. It stays null when the
     * threshold is below 500, and then no message counting happens.
     */
    internal var adsHandler: Handler? = null
    /**
     * Makes listenerMessage run at most once. It is set before the threshold check, so a low
     * threshold also turns off later attempts.
     */
    @Volatile
    private var hasListener = false
    private const val BROADCAST_BG_TIMEOUT60 = 60000L
    /**
     * 56,000 ms, so the delayed report fires four seconds before the 60,000 ms mark that the
     * finish replacement uses for its own report.
     */
    private val BROADCAST_BG_TIMEOUT = BROADCAST_BG_TIMEOUT60 - 4000

    /**
     * CPU time summed over the current window of recorded messages. Reaching 1000 throws the
     * window away.
     */
    private var messageCpuCostTime = 0L
    /**
     * Messages recorded in the current window, oldest first. The first entry's recordTime marks
     * the start of the window.
     */
    private val messageList = LinkedList<HistoryMessageData>()

    private const val REPORT_EVENT_MANY_MESSAGES = "manyMessages"
    private const val REPORT_EVENT_ANR_TRACE = "anrTrace"


    /**
     * Keyed by PendingResult.toString(). Values are the posted timeout actions, which the finish
     * and zza hooks use to cancel the matching post.
     */
    internal val pendingResultMap: ConcurrentHashMap<String, BroadcastReceiverAction> = ConcurrentHashMap()

    /**
     * Registers a result with its start time and schedules its timeout report. If threadHandler is
     * null, nothing is posted, but the entry stays in the map until finish removes it.
     */
    internal fun addPendingResult(
        isForeground: Boolean,
        flags: Int,
        pendingResult: BroadcastReceiver.PendingResult,
    ) {
        val bgAction =
            BroadcastReceiverAction(isForeground, TimeUtil.getStartTime(), flags, WeakReference(pendingResult))
        // A second registration of the same result replaces the earlier entry and its post.
        pendingResultMap.put(pendingResult.toString(), bgAction)?.let { ConsumeInputEvents.threadHandler?.removeCallbacks(it) }
        val threadHandler = ConsumeInputEvents.threadHandler

        threadHandler?.postDelayed(bgAction, BROADCAST_BG_TIMEOUT)
    }


    private const val TAG = "Matrix.ReceiverDispatcher"
    /**
     * Counts messages in windows that close once 5000 ms have passed since the first record; a
     * window whose summed CPU reaches 1000 is dropped unchecked. Example: 600 messages recorded
     * over 5001 ms with consumeInputWhenManyMsg at 500 gives 600 ≥ 500, so batched input events
     * are consumed; 400 messages would do nothing. The listener only calls this on adsHandler's
     * single thread, so the list and sum are touched from one thread.
     */
    internal fun checkTooManyMessages(
        levelRecord: String?,
        what: Int,
        start: Long,
        wall: Long,
        cpu: Long,
        extra: Long,
    ) {
        messageCpuCostTime += cpu
        // The message that pushes the sum to the limit is not recorded itself, and the next window
        // starts empty.
        if (messageCpuCostTime >= 1000) {
            messageList.clear()
            messageCpuCostTime = 0
            return
        }
        val recordTime = TimeUtil.getStartTime()
        val historyMessageData = HistoryMessageData(start, what, wall, cpu, recordTime)
        messageList.add(historyMessageData)
        // Wall time since the window's first record, counting the message just added.
        val totalTime = TimeUtil.getCostTime(messageList.first.recordTime)
        val size = messageList.size
        if (totalTime >= 5000) {
            val msgCount = size
            messageList.clear()
            messageCpuCostTime = 0
            val consumeInputWhenManyMsg = ConsumeInputEvents.consumeInputWhenManyMsg()
            // Both outcomes have already reset the window, so the next message starts a new count
            // whether or not input was consumed.
            if (msgCount >= consumeInputWhenManyMsg) {
                val from = "from toomany messages : $levelRecord"
                ConsumeInputEvents.consumeBatchedInputEventsInSystemServer(from, what, start, wall, cpu)
            }

        }
    }


    /**
     * Hooks the Firebase cloud messaging receiver. Before onReceive, the receiver's pending result
     * is registered as foreground or background from the intent flags. After zza, its fourth
     * argument is unregistered. The body runs only while the reflection holder is null.
     */
    private fun hookFirebaseReceiver() {
        if (null == firebaseInstanceIdReceiverReflectClass) {
            firebaseInstanceIdReceiverReflectClass = ReflectClass(
                FIREBASE_RECEIVER_CLASS, mapOf(
                    METHOD_ZZA to null,
                    METHOD_ONRECEIVE to null,
                    METHOD_GETRESULT to null
                ), mapOf()
            )
            // When resolution fails, the holder is cleared, so both getMethod lookups below return
            // null and no hook is installed.
            if (firebaseInstanceIdReceiverReflectClass?.isOk() != true) {
                firebaseInstanceIdReceiverReflectClass = null
            }
            var zzaM = firebaseInstanceIdReceiverReflectClass?.getMethod(METHOD_ONRECEIVE)
            if (zzaM != null) {
                MatrixLog.i(
                    TAG, "loadMethods  --> hook : "
                            + Pine.hook(
                        zzaM, object : MethodHook() {
                            override fun afterCall(frame: Pine.CallFrame?) {
                                super.afterCall(frame)
                            }

                            override fun beforeCall(frame: Pine.CallFrame?) {
                                super.beforeCall(frame)
                                val methodName = frame?.method?.name
                                MatrixLog.i(
                                    TAG, "loadMethods  --> name : $methodName"
                                )
                                if (methodName == METHOD_ONRECEIVE) {
                                    // onReceive takes (Context, Intent), so the intent is the
                                    // second argument.
                                    if (frame != null && frame.args != null && frame.args?.size == 2) {
                                        // A second argument that is not an Intent ends the hook
                                        // early; the original onReceive still runs.
                                        val intent: Intent = frame.args!![1] as? Intent ?: return
                                        val flags = intent.flags
                                        // The foreground flag and raw flags are only carried into
                                        // the timeout report; they don't change the delay.
                                        val isForeground =
                                            intent.flags and Intent.FLAG_RECEIVER_FOREGROUND != 0

                                        // The pending result is fetched reflectively from the
                                        // receiver instance, because the hook runs before
                                        // onReceive does its own work.
                                        val getPendingResult =
                                            firebaseInstanceIdReceiverReflectClass?.invokeMethod(
                                                METHOD_GETRESULT,
                                                frame.thisObject
                                            )
                                        if (ShennongEnv.getInstance().isDebug()) {
                                            MatrixLog.i(
                                                TAG,
                                                "$methodName::beforeCall -----> intent : $intent, isForeground : $isForeground, flags : $flags, pendingResult : $getPendingResult"
                                            )

                                        }
                                        if (getPendingResult != null && getPendingResult is BroadcastReceiver.PendingResult) {
                                            addPendingResult(isForeground, flags, getPendingResult)

                                        }
                                    }
                                }

                            }
                        })
                )
            }


            var zzaMethod = firebaseInstanceIdReceiverReflectClass?.getMethod(METHOD_ZZA)
            zzaMethod?.apply {
                Pine.hook(zzaMethod, object : MethodHook() {
                    override fun beforeCall(frame: Pine.CallFrame?) {
                        super.beforeCall(frame)
                    }

                    override fun afterCall(frame: Pine.CallFrame?) {
                        super.afterCall(frame)
                        val methodName = frame?.method?.name
                        if (ShennongEnv.getInstance().isDebug()) {
                            MatrixLog.i(
                                TAG, "loadMethods  ${methodName}::replaceCall " +
                                        " -->  in thread: ${Thread.currentThread().id}"
                            )
                        }
                        if (methodName == METHOD_ZZA) {
                            if (frame != null && frame.args != null && frame.args?.size == 4) {
                                // After zza returns, its fourth argument is treated as done and
                                // dropped from the map, together with its delayed action.
                                var pendingResult = frame.args!![3]
                                if (pendingResult is BroadcastReceiver.PendingResult) {
                                    pendingResultMap.remove(pendingResult.toString())?.let { ConsumeInputEvents.threadHandler?.removeCallbacks(it) }
                                }
                            }
                        }
                    }
                })

            }
        }
    }

    /**
     * Hooks PendingResult's constructor so that every PendingResult built in the process is
     * registered, whatever path creates it.
     */
    private fun hookPendingResult() {
        if (pendingResultConstructor != null) {
            return
        }
        try {
            val constructors = Class.forName(PendingResult_CLASS).constructors
            if (constructors == null) {
                return
            }
            var pendingResultConstructor: Constructor<*>? = null
            // A lone public constructor is taken as is. Otherwise, on API 26 and later, the first
            // one with 12 parameters is chosen. If none matches, nothing is hooked and the next
            // call searches again.
            if (constructors.size == 1) {
                pendingResultConstructor = constructors[0]
            } else {
                for (constructor in constructors) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (constructor.parameterCount == 12) {
                            pendingResultConstructor = constructor
                            break
                        }
                    }
                }

            }
            MatrixLog.i(
                TAG, "hookPendingResult  --> got method : " + pendingResultConstructor
            )
            if (pendingResultConstructor != null) {
                // The field is only stored once a constructor is found, so the guard at the top
                // reflects a hook that was actually tried.
                this.pendingResultConstructor = pendingResultConstructor
                MatrixLog.i(
                    TAG, "hookPendingResult  --> hook : "
                            + Pine.hook(
                        pendingResultConstructor,
                        object : MethodHook() {
                            override fun afterCall(frame: Pine.CallFrame?) {
                                super.afterCall(frame)
                            }

                            override fun beforeCall(frame: Pine.CallFrame?) {
                                super.beforeCall(frame)
                                MatrixLog.i(
                                    TAG, "hookPendingResult  --> name : " + frame?.method?.name
                                )
                                if (frame != null && null != frame.thisObject && frame.thisObject is BroadcastReceiver.PendingResult) {
                                    if (ShennongEnv.getInstance().isDebug()) {
                                        printArgs(frame.method?.name, frame.args)
                                    }

                                    frame.thisObject?.apply {
                                        // Registered as background with flags 0; the constructor's
                                        // arguments are only logged.
                                        addPendingResult(false, 0, this as BroadcastReceiver.PendingResult)
                                    }
                                }


                            }
                        })
                )
            }

        } catch (e: ClassNotFoundException) {

            MatrixLog.i(
                TAG, "hookPendingResult  --> error : $e"
            )
        }
    }

    /**
     * Installs two replacements. goAsync registers each result it returns and, when
     * isFinishBroadCast is set, finishes it at once. finish reports results older than 60,000 ms
     * and unregisters them before running the original. Each half runs only while its own
     * reflection holder is null.
     */
    private fun hookPendingResults() {
        if (null == broadcastReceiverReflectClass) {
            broadcastReceiverReflectClass = ReflectClass(
                BroadcastReceiver_CLASS, mapOf(
                    METHOD_goAsync to null
                ), mapOf()
            )
            if (broadcastReceiverReflectClass?.isOk() != true) {
                broadcastReceiverReflectClass = null
            }
            var method = broadcastReceiverReflectClass?.getMethod(METHOD_goAsync)
            MatrixLog.i(
                TAG, "hookPendingResults  --> got method : $method"
            )

            method?.apply {
                Pine.hook(method, object : MethodReplacement() {
                    override fun replaceCall(frame: Pine.CallFrame?): Any? {
                        var name = frame?.method?.name
                        if (METHOD_goAsync.equals(name)) {
                            try {
                                // The original goAsync runs first, and its result is returned
                                // unchanged to the receiver.
                                val result = frame?.invokeOriginalMethod()
                                if (ShennongEnv.getInstance().isDebug()) {
                                    MatrixLog.i(
                                        TAG, "hookPendingResults  ${name}::replaceCall " +
                                                " --> PendingResult : ${result}"
                                    )
                                }
                                if (result != null && result is BroadcastReceiver.PendingResult) {
                                    addPendingResult(false, 0, result)
                                    // The reflective finish call goes through the finish
                                    // replacement below, which removes the entry just added and
                                    // cancels its post. The timeout action therefore never fires
                                    // for results finished here.
                                    if (ConsumeInputEvents.isFinishBroadCast()) {
                                        //这里调用finish
                                        pendingResultReflectClass?.invokeMethod(METHOD_FINISH, result)
                                    }
                                }
                                return result
                            } catch (e: Throwable) {
                                MatrixLog.e(
                                    TAG, "hookPendingResults  ${name}::replaceCall " +
                                            " --> error : $e"
                                )
                            }
                        }

                        // Reached only when the method name is not goAsync or the call above
                        // threw; the original simply runs.
                        return frame?.invokeOriginalMethod()
                    }
                })

            }
        }

        // Built apart from the goAsync half, so finish can be hooked even when goAsync could not
        // be.
        if (null == pendingResultReflectClass) {
            pendingResultReflectClass = ReflectClass(
                PendingResult_CLASS, mapOf(
                    METHOD_FINISH to null
                ), mapOf(FIELD_FINISH to null)
            )
            if (pendingResultReflectClass?.isOk() != true) {
                pendingResultReflectClass = null
            }

            var method = pendingResultReflectClass?.getMethod(METHOD_FINISH)

            MatrixLog.i(
                TAG, "hookPendingResults  --> got method : $method"
            )
            method?.apply {
                MatrixLog.i(
                    TAG, "hookPendingResults  --> hook : " + Pine.hook(this, object : MethodReplacement() {
                        override fun replaceCall(frame: Pine.CallFrame?): Any? {
                            var name = frame?.method?.name
                            if (ShennongEnv.getInstance().isDebug()) {
                                MatrixLog.i(
                                    TAG, "hookPendingResults  ${name}::replaceCall " +
                                            " --> "
                                )
                            }
                            // Errors from the original finish are logged and swallowed, and null
                            // is returned in that case.
                            fun invokeOriginal(): Any? {
                                var result: Any? = null
                                try {
                                    result = frame?.invokeOriginalMethod()

                                } catch (e: Throwable) {
                                    MatrixLog.i(
                                        TAG, "hookPendingResults  ${name}::replaceCall " +
                                                " --> error : $e"
                                    )
                                }
                                return result

                            }

                            if (METHOD_FINISH.equals(name)) {
                                var thisObject = frame?.thisObject
                                // Null when the holder or the field is unavailable; the call then
                                // proceeds as if unfinished.
                                val fieldData: Any? = pendingResultReflectClass?.getFieldData(FIELD_FINISH, thisObject)
                                // When the result is already marked finished, the original is
                                // skipped and the map entry is left in place.
                                if (fieldData is Boolean && fieldData == true) {
                                    if (ShennongEnv.getInstance().isDebug()) {
                                        MatrixLog.i(
                                            TAG, "hookPendingResults  ${name}  --> already invoke "
                                        )
                                    }
                                    return null
                                }
                                ////上面判断是否已经finish
                                var key = thisObject.toString()
                                var bgAction = pendingResultMap[key]
                                if (bgAction != null) {
                                    val wallCostTime: Long = TimeUtil.getCostTime(bgAction.startTime)
                                    if (ShennongEnv.getInstance().isDebug()) {
                                        MatrixLog.i(
                                            TAG, "hookPendingResults  $name" +
                                                    "  --> ${bgAction}, ${bgAction.startTime}, ${key} finish at " +
                                                    wallCostTime + " "
                                        )
                                    }
                                    // Example: a result registered at time t and finished at t +
                                    // 61,000 ms is reported here. One finished at t + 57,000 ms
                                    // was already reported by its timeout action at 56,000 ms and
                                    // is not reported again here.
                                    if (wallCostTime > BROADCAST_BG_TIMEOUT60) {
                                        CommonUtils.reportData(
                                            "BroadcastReceiverTimeout",
                                            "BroadcastReceiver finish cost HookReceiverWay : " + ConsumeInputEvents.hookReceiverWay,
                                            key,
                                            4,
                                            0,
                                            0,
                                            wallCostTime
                                        )
                                    }

                                }
                                // Removed whether or not it was tracked, before the original
                                // finish runs, together with any delayed action still posted.
                                pendingResultMap.remove(key)?.let { ConsumeInputEvents.threadHandler?.removeCallbacks(it) }

                                return invokeOriginal()
                            } else {
                                return invokeOriginal()
                            }

                        }
                    })
                )

            }

        }
    }

    /**
     * Logs each argument as "index : value". Nothing is logged for a null or empty array.
     */
    internal fun printArgs(name: String?, args: Array<Any?>?) {
        if (args == null || args.isEmpty()) {
            return
        }
        var argslength = args.size
        var sb = StringBuilder("${name} ---> ")
        for (i in 0 until argslength) {
            val arg = args[i]
            sb.append(i).append(" : ").append(arg).append(", ")
        }
        MatrixLog.i(
            TAG, "${sb}"
        )
    }

    /**
     * Sets up message counting only when consumeInputWhenManyMsg is at least 500. Below that, no
     * thread, handler or listener is created.
     */
    fun listenerMessage() {
        if (hasListener) return
        hasListener = true
        val consumeInputWhenManyMsg = ConsumeInputEvents.consumeInputWhenManyMsg()
        MatrixLog.i(
            TAG, "listenerMessage  --> consumeInputWhenManyMsg : $consumeInputWhenManyMsg"
        )
        if (consumeInputWhenManyMsg < 500) {
            return
        }
        val adsThread = MatrixHandlerThread.getHandlerThread("adsHandler")
        adsHandler = Handler(adsThread.looper)
        MessageOp.addListener(object : IMessageListener {

            override fun onMessage(
                EventIdOrLevelRecord: String?,
                what: Int,
                start: Long,
                wall: Long,
                cpu: Long,
                extra: Long,
                stack: MutableList<StackTraceData>,
                taskPriority: Int
            ) {

                // every message except what == 1 is counted on the ads thread
                if (what != 1) {
                    // Posting moves counting off the thread that delivers messages. Every call to
                    // checkTooManyMessages from here then runs on the one ads thread, in arrival
                    // order.
                    adsHandler?.post {
                        checkTooManyMessages(EventIdOrLevelRecord, what, start, wall, cpu, extra)
                    }
                }


            }

        })
    }

    /**
     * Timeout action posted for each registered result. It holds the result weakly, so a result
     * that has been collected shows up as null in the report.
     */
    class BroadcastReceiverAction(
        var isForeground: Boolean,
        var startTime: Long,
        var flags: Int,
        var pdWeak: WeakReference<BroadcastReceiver.PendingResult>
    ) : Runnable {

        override fun run() {
            // Wall time since registration, about 56,000 ms when the action runs on schedule.
            val wallCostTime: Long = TimeUtil.getCostTime(startTime)
            var pendingResult = pdWeak.get()
            // Reports on every run. Each removal from the map removes the post.
            CommonUtils.reportData(
                "BroadcastReceiverTimeout",
                "BroadcastReceiver delay   HookReceiverWay : " + ConsumeInputEvents.hookReceiverWay,
                pendingResult.toString() + ", isForeground : " + isForeground + ", flags : " + flags,
                4,
                0,
                0,
                wallCostTime
            )
            // finish is invoked reflectively and so goes through the finish replacement. That
            // removes this action's map entry and reports again only if more than 60,000 ms have
            // passed.
            if (ConsumeInputEvents.isFinishBroadCast()) {
                //这里调用finish
                pendingResultReflectClass?.invokeMethod(METHOD_FINISH, pendingResult)
            }
        }
    }

    /**
     * Entry point. The message listener is set up whatever hookReceiverWay is; a value of 0 skips
     * only the receiver hooks. Repeat calls do little, since each step checks its own state first.
     */
    fun loadMethods() {

        listenerMessage()
        if (ConsumeInputEvents.hookReceiverWay == 0) {
            return
        }
        hookPendingResults()
    }


}
