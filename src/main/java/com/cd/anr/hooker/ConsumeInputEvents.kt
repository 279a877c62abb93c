/*
 * Watches main-thread message durations reported through MessageOp and, when a message runs past
 * configured thresholds, tries to clear pending input or end the process. start creates a
 * background handler thread and calls initHooker, which registers the message listener and posts
 * loadMethods to resolve InputEventReceiver methods by reflection. Input receivers are gathered
 * into a weakly held map, either from an Activity's ViewRootImpl or from a Pine hook on
 * dispatchInputEvent. A slow message then makes consumeBatchedInputEvents run on every live
 * receiver. The same hook times each dispatch with a shared delayed Runnable. Thresholds and
 * switches come from SnServerConfig unless debugHook set a positive override.
 */
package com.cd.anr.hooker

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import android.view.InputEvent
import com.cd.anr.hooker.util.CommonUtils
import com.tormelin.shennong.common.env.ShennongEnv
import com.tormelin.shennong.config.SnServerConfig
import com.tencent.matrix.trace.core.MessageOp
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.listeners.IMessageListener
import com.tencent.matrix.trace.util.TimeUtil
import com.tencent.matrix.util.MatrixHandlerThread
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.MatrixUtil
import me.weishu.reflection.Reflection
import top.canyie.pine1.Pine
import top.canyie.pine1.callback.MethodHook
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

object ConsumeInputEvents {
    private const val TAG = "Matrix.ConsumeInputEvents"

    private const val REPORT_EVENT_ANR_TRACE = "anrTrace"
    private const val SWITCH_HOOK_INPUT = "switchHookInputNew"
    private const val SWITCH_HOOK_INPUT_BEFORE = "switchHookInputBefore"

    private const val METHOD_CONSUME_INPUTEVENTS = "consumeBatchedInputEvents"
    private const val METHOD_DISPACH_INPUTEVENTS = "dispatchInputEvent"
    const val CLASS_INPUTEVENT_RECEIVER: String = "android.view.InputEventReceiver"
    const val CLASS_VIEWROOTIMPL: String = "android.view.ViewRootImpl"

    private const val BINDER_TAG = "android.os.BinderProxy.transactNative"
    private const val WAY_HOOK_INPUT = "wayHookInput"

    /**
     * Set only by debugHook; any value above 0 makes every config getter below return a fixed
     * value instead of reading SnServerConfig.
     */
    private var debugHooker: Int = 0

    /**
     * Posted delayed on threadHandler when a main-thread dispatchInputEvent starts, and removed
     * when it returns, so run only executes if one dispatch outlasts inputDelayTime.
     */
    class InputEventTimeoutAction(
        var startTime: Long = 0L,
        var inputEvent: InputEvent?
    ) : Runnable {
        override fun run() {
            // The cost is measured from startTime, which the hook stamps just before posting this
            // action.
            val costTime = TimeUtil.getCostTime(startTime)
            CommonUtils.reportData(
                "InputEventsExecuteTimeout", "input event run timeout",
                inputEvent.toString(),
                3,
                0L,
                0L,
                costTime
            )
            // With debugHooker above 0 the restart switch reads true, so a timeout always ends the
            // process.
            if (isRestartInput()) {
                CommonUtils.exitApp()
            }
        }
    }

    /**
     * A single shared instance: each dispatch overwrites startTime and inputEvent, and
     * removeCallbacks in afterCall cancels whichever posting is pending.
     */
    val inputEventTimeoutAction = InputEventTimeoutAction(0L, null)

    /**
     * Keyed by the receiver's toString, with values held weakly so receivers can still be
     * collected; ConcurrentHashMap lets the clearing loop remove dead entries while it iterates
     * over the keys.
     */
    private val inputReceiverMap = ConcurrentHashMap<String, WeakReference<Any>>()

    private var inputEventReceiverField: Field? = null
    private var inputEventReceiverClass: Class<*>? = null
    private var consumeBatchedInputEventsMethod: Method? = null
    private var dispatchInputEventMethod: Method? = null
    private var viewRootImplClass: Class<*>? = null

    /**
     * Written after each clearing pass and compared in nanoseconds, so passes are spaced at least
     * 3000 ms apart.
     */
    @Volatile
    private var lastClearInputTime: Long = 0

    /**
     * A value of 0 disables both initHooker and the clearing pass; a value below 4000 registers
     * the listener but never clears anything.
     */
    private val hookInputTime: Int
        get() {
            if (debugHooker > 0) return 4500
            return SnServerConfig.getInt(SWITCH_HOOK_INPUT)
        }

    val binderBlockTime: Int
        get() {
            if (debugHooker > 0) return 4500
            return SnServerConfig.getInt("binderBlockTime")
        }

    /**
     * Delay in ms before the timeout action fires; the hook only arms the action when this is at
     * least 4000.
     */
    fun inputDelayTime(): Long {
        if (debugHooker > 0) return 4550L

        return SnServerConfig.getInt("inputDelayTime").toLong()
    }

    private val hookInputWay: Int
        get() {
            if (debugHooker > 0) return debugHooker

            return SnServerConfig.getInt(WAY_HOOK_INPUT)
        }

    val hookReceiverWay: Int
        get() {
            if (debugHooker > 0) return debugHooker

            return SnServerConfig.getInt("hookReceiverWay")
        }

    var threadHandler: Handler? = null

    @Volatile
    private var isReflected = false

    @Volatile
    private var isStarted = false

    @Volatile
    private var isHooked = false

    /**
     * Each of these switches is on when its config integer is above 0, or always on when
     * debugHooker is above 0.
     */
    fun isFinishBlockedBinder(): Boolean {
        if (debugHooker > 0) return true

        return SnServerConfig.getInt("finishBlockedBinder") > 0
    }

    fun isAutoFinishInputEvents(): Boolean {
        if (debugHooker > 0) return true

        return SnServerConfig.getInt("autoFinishInputEvents") > 0
    }

    fun isRestartInput(): Boolean {
        if (debugHooker > 0) return true

        return SnServerConfig.getInt("restartInput") > 0
    }

    private fun isHookJobService(): Boolean {
        if (debugHooker > 0) return true

        return SnServerConfig.getInt("hookJobService") > 0
    }

    fun isHookSensors(): Boolean {
        if (debugHooker > 0) return true

        return SnServerConfig.getInt("hookSensors") > 0
    }

    fun isFinishBroadCast(): Boolean {
        if (debugHooker > 0) return true

        return SnServerConfig.getInt("finishBroadCast") > 0
    }

    /**
     * Values under 500 are raised to 1000, so a config of 0 gives 1000 while 800 stays 800.
     */
    fun consumeInputWhenManyMsg(): Int {
        if (debugHooker > 0) return 1000

        var count = SnServerConfig.getInt("consumeInputWhenManyMsg")
        if (count < 500)
            count = 1000

        return count
    }

    /**
     * Reports, and may end the process, when a long main-thread message looks stuck inside binder
     * transactions on every sampled stack.
     */
    fun checkAndProcessBinder(
        processName: String?,
        kind: Int,
        beginTime: Long,
        endTime: Long,
        duration: Long,
        lastDuration: Long,
        stack: MutableList<StackTraceData>?
    ) {
        val binderBlockTime = binderBlockTime
        MatrixLog.e(TAG, "checkAndProcessBinder  --> binderBlockTime : $binderBlockTime, stack: $stack")

        // Proceeds only when the configured threshold is at least 4500 and the message lasted at
        // least that long; for example a threshold of 5000 with a duration of 4800 returns here.
        if (binderBlockTime < 4500 || binderBlockTime > duration)
            return

        // Fewer than 15 samples is treated as too little evidence to call it binder blocking.
        if (stack == null || stack.isEmpty() || stack.size < 15)
            return

        // Blocked only if every sampled entry mentions BinderProxy.transactNative; a single entry
        // without it clears the flag.
        var isBinderBlocked = true
        for (item in stack) {
            if (!item.stack.contains(BINDER_TAG)) {
                isBinderBlocked = false
                break
            }
        }
        MatrixLog.e(TAG, "checkAndProcessBinder  --> isBinderBlocked : $isBinderBlocked")

        if (!isBinderBlocked)
            return

        CommonUtils.reportData(
            "checkAndProcessBinder",
            "checkAndProcessBinder --> binderBlockTime: $binderBlockTime, isFinishBlockedBinder: ${isFinishBlockedBinder()}, $stack",
            processName,
            kind,
            beginTime,
            endTime,
            duration
        )

        if (isFinishBlockedBinder())
            // Exit runs on the background handler, since the main thread is the one that is stuck;
            // if start never created the handler, nothing is posted.
            threadHandler?.post { CommonUtils.exitApp() }
    }

    /**
     * Reflection.unseal relaxes hidden-API restrictions so the reflective lookups of framework
     * members below can succeed.
     */
    fun runReflection() {
        if (!isReflected) {
            // The flag is set before the attempt, so a failed unseal is not retried.
            isReflected = true
            try {
                Reflection.unseal(ShennongEnv.getInstance().getContext())
            } catch (e: Throwable) {
                MatrixLog.e(TAG, "start  --> error : " + e.message)
            }
        }
    }

    /**
     * Call before start: start reads hookInputWay once, and the same value later drives every
     * switch and threshold.
     */
    fun debugHook(way: Int) {
        debugHooker = way
    }

    fun start() {
        MatrixLog.i(TAG, "start  --> isStarted : $isStarted, isEmulator : ${ShennongEnv.getInstance().isEmulator()}")

        // Runs once per process, and never on an emulator.
        if (isStarted || ShennongEnv.getInstance().isEmulator()) return

        isStarted = true

        ShennongEnv.getInstance().setVersion("1.0.053")

        val hookInputWay = hookInputWay
        MatrixLog.i(TAG, "start  --> wayHookInput : $hookInputWay")
        // With wayHookInput at 0, no handler thread is made and initHooker is not called, so none
        // of the hooks is installed.
        if (hookInputWay > 0) {
            val handlerThread = MatrixHandlerThread.getNewHandlerThread("InputEvents", 10)
            threadHandler = Handler(handlerThread.looper)
            // 检测Binder的机制
            MessageOp.setCheckBlockDelayTime(910L)
            initHooker()
        }
    }

    /**
     * Needs threadHandler from start; without it the posted loadMethods calls are skipped, while
     * the listener is still registered.
     */
    fun initHooker() {
        if (hookInputTime == 0) return

        runReflection()
        // 监听消息队列
        MessageOp.addListener(object : IMessageListener {
            override fun onMessage(
                processName: String?,
                kind: Int,
                beginTime: Long,
                endTime: Long,
                duration: Long,
                lastDuration: Long,
                stack: MutableList<StackTraceData>,
                taskPriority: Int
            ) {
                // Only kind 1 messages longer than 4000 ms are passed on; each check below applies
                // its own higher threshold.
                if (kind != 1) return

                if (duration <= 4000L) return

                checkAndProcessBinder(processName, kind, beginTime, endTime, duration, lastDuration, stack)
                consumeBatchedInputEventsInSystemServer(processName, kind, beginTime, endTime, duration)
            }
        })

        // loadMethods is posted twice, at once and again after 1000 ms, so a lookup that failed
        // the first time gets one retry.
        threadHandler?.post { loadMethods() }
        threadHandler?.postDelayed({ loadMethods() }, 1000L)
    }

    /**
     * Walks up from the decor view until a parent's class name is ViewRootImpl, then reads its
     * mInputEventReceiver and registers it; errors are logged and swallowed.
     */
    fun findInputEventReceiver(weakActivity: WeakReference<Activity>) {
        try {
            if (ShennongEnv.getInstance().isDebug())
                MatrixLog.i(TAG, "findInputEventReceiver  -->  activity : ${weakActivity.get()}")

            if (weakActivity.get() == null) return

            val decorView = weakActivity.get()?.window?.decorView ?: return

            var viewnParent = decorView.parent
            while (viewnParent != null) {
                if (TextUtils.equals(viewnParent.javaClass.name, CLASS_VIEWROOTIMPL)) {
                    MatrixLog.i(TAG, "findInputEventReceiver  --->  viewRootImpl : $viewnParent")

                    var inputReceiver: Any? = null
                    getInputEventReceiverField()?.let {
                        inputReceiver = it.get(viewnParent)
                    }

                    inputReceiver?.let {
                        addInputReceiver(it)
                    }
                    break
                }
                viewnParent = viewnParent.parent
            }
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "findInputEventReceiver  --->  error : " + e.message)
        }
    }

    /**
     * A new key is stored; an existing key is replaced only when its referent has been collected,
     * so a live entry is never overwritten.
     */
    fun addInputReceiver(inputReceiver: Any) {
        val receiveId = inputReceiver.toString()
        if (!inputReceiverMap.containsKey(receiveId)) {
            inputReceiverMap.put(receiveId, WeakReference(inputReceiver))
        } else {
            val weakRef = inputReceiverMap[receiveId]
            if (weakRef?.get() == null) {
                inputReceiverMap.put(receiveId, WeakReference(inputReceiver))
            }
        }
    }

    /**
     * Calls consumeBatchedInputEvents on each registered receiver when a main-thread message ran
     * long enough, and reports the result for every receiver.
     */
    fun consumeBatchedInputEventsInSystemServer(
        processName: String?,
        kind: Int,
        beginTime: Long,
        endTime: Long,
        duration: Long
    ) {
        val hookInputTime = hookInputTime
        MatrixLog.i(TAG, "consumeBatchedInputEventsInSystemServer  --> duration: $duration, hookInput : $hookInputTime")

        if (hookInputTime == 0) return

        // The configured value is both a switch and a threshold: with 5000, messages of 5000 ms or
        // more qualify, and anything under 4000 does nothing.
        if (hookInputTime >= 4000) {
            if (duration < hookInputTime) return

            val startTime = TimeUtil.getStartTime()
            // The start time is in nanoseconds, so the difference is converted; a previous clear
            // 2000 ms ago returns here, one 3500 ms ago proceeds.
            val diffTime = TimeUtil.nanos2Mills(startTime - lastClearInputTime)
            MatrixLog.i(TAG, "consumeBatchedInputEventsInSystemServer  -->  diffTime : $diffTime")
            if (diffTime < 3000L) return
            val method = getConsumeBatchedInputEventsMethod()
            if (ShennongEnv.getInstance().isDebug())
                MatrixLog.i(TAG, "consumeBatchedInputEventsInSystemServer  -->  method : $method, inputReceiverMap.isEmpty : ${inputReceiverMap.isEmpty()}")

            // An empty map gets one attempt at loading the current receiver before the check
            // below.
            if (inputReceiverMap.isEmpty())
                CommonUtils.loadCurrentReceiver()

            // lastClearInputTime is updated only when a pass actually runs; otherwise the missing
            // method or empty map is reported under the before switch.
            if (method != null && !inputReceiverMap.isEmpty()) {
                lastClearInputTime = startTime
                for (key in inputReceiverMap.keys) {
                    val weakRef = inputReceiverMap[key]
                    if (weakRef?.get() == null) {
                        inputReceiverMap.remove(key)
                        continue
                    }

                    try {
                        // The -1 is passed as the single argument; a failure on one receiver is
                        // reported and the loop moves on to the next.
                        val result = method.invoke(weakRef.get(), -1)
                        MatrixLog.i(TAG, "consumeBatchedInputEventsInSystemServer::consumeBatchedInputEvents  --> key : $key, result: $result ")

                        CommonUtils.reportData(
                            SWITCH_HOOK_INPUT,
                            "consumeBatchedInputEvents -> result: $result",
                            processName,
                            kind,
                            beginTime,
                            endTime,
                            duration
                        )
                    } catch (e: Throwable) {
                        MatrixLog.e(TAG, "consumeBatchedInputEventsInSystemServer  -->  error: ${e.message} ")

                        CommonUtils.reportData(
                            SWITCH_HOOK_INPUT,
                            "consumeBatchedInputEvents -> error: ${e.message}",
                            processName,
                            kind,
                            beginTime,
                            endTime,
                            duration
                        )
                    }
                }
            } else {
                CommonUtils.reportData(
                    SWITCH_HOOK_INPUT_BEFORE,
                    "consumeBatchedInputEvents -> before  method: ${method == null}, inputReceiverMap.isEmpty : ${inputReceiverMap.isEmpty()}",
                    processName,
                    kind,
                    beginTime,
                    endTime,
                    duration
                )
            }
        }
    }

    /**
     * Both loadMethods on the handler thread and the lazy getter may assign this method, so the
     * write goes through one synchronized setter.
     */
    @Synchronized
    private fun setConsumeInputEventsMethod(method: Method) {
        consumeBatchedInputEventsMethod = method
    }

    /**
     * Runs on threadHandler; resolves consumeBatchedInputEvents and a non-native
     * dispatchInputEvent, then starts the other hookers.
     */
    private fun loadMethods() {
        if (consumeBatchedInputEventsMethod == null) {
            try {
                val clazz = getInputEventReceiverClass()
                val methods = clazz?.declaredMethods
                if (methods != null) {
                    MatrixLog.i(TAG, "loadMethods  -->  methods.size : ${methods.size}")

                    for (method in methods) {
                        if (ShennongEnv.getInstance().isDebug())
                            MatrixLog.i(TAG, "loadMethods  -->  method ----- $method")

                        // Methods with other names are skipped, except a dispatchInputEvent whose
                        // signature is not the private native int overload; only that one is kept
                        // for hooking.
                        if (!TextUtils.equals(method.name, METHOD_CONSUME_INPUTEVENTS)) {
                            if (TextUtils.equals(method.name, METHOD_DISPACH_INPUTEVENTS) &&
                                !method.toString().contains("private native void android.view.InputEventReceiver.dispatchInputEvent(int")
                            ) {
                                method.isAccessible = true
                                dispatchInputEventMethod = method
                            }
                            continue
                        }

                        method.isAccessible = true
                        setConsumeInputEventsMethod(method)
                    }
                } else {
                    MatrixLog.i(TAG, "loadMethods  -->  methods == null")
                }
            } catch (e: Throwable) {
                MatrixLog.i(TAG, "loadMethods  -->  error : " + e.message)
            }
        }

        // 自动结束输入事件，防止消息阻塞
        if (isAutoFinishInputEvents())
            InputEventHooker.start()

        // The hook is installed at most once; once isHooked is set, this return leaves
        // loadMethods, so later calls skip the ReceiverDispatcher and SensorsHooker steps below.
        dispatchInputEventMethod?.let {
            if (isHooked) return
            isHooked = true

            pineHookMethod(it)
        }

        ReceiverDispatcher.loadMethods()
        SensorsHooker.loadMethods()
    }

    /**
     * Hooks dispatchInputEvent with Pine so every main-thread dispatch records its receiver and is
     * timed against inputDelayTime.
     */
    private fun pineHookMethod(method: Method) {
        MatrixLog.i(TAG, "pineHookMethod  --> name : ${method.name}")

        Pine.hook(method, object : MethodHook() {
            override fun beforeCall(callFrame: Pine.CallFrame?) {
                super.beforeCall(callFrame)
                val isMainThread = MatrixUtil.isMainThread()

                val methodName = callFrame?.method?.name
                if (ShennongEnv.getInstance().isDebug())
                    MatrixLog.i(TAG, "$methodName :: beforeCall ---> isMainThread : $isMainThread")

                // Only main-thread dispatches are tracked, which keeps the single shared timeout
                // action matched with one dispatch at a time.
                if (isMainThread) {
                    if (TextUtils.equals(methodName, METHOD_DISPACH_INPUTEVENTS)) {
                        callFrame?.thisObject?.let {
                            addInputReceiver(it)
                        }
                        // Below 4000 ms no timeout is armed; the event is taken from the second of
                        // exactly two arguments, and is otherwise left as before.
                        if (inputDelayTime() >= 4000L) {
                            callFrame?.args?.let {
                                if (it.size == 2) {
                                    val arg1 = it[1]
                                    if (arg1 is InputEvent)
                                        inputEventTimeoutAction.inputEvent = arg1
                                }
                            }
                            inputEventTimeoutAction.startTime = TimeUtil.getStartTime()
                            threadHandler?.postDelayed(inputEventTimeoutAction, inputDelayTime())
                        }
                    }
                }
            }

            // Cancels the pending timeout once the dispatch returns; if the dispatch takes longer
            // than inputDelayTime, run has already fired.
            override fun afterCall(callFrame: Pine.CallFrame?) {
                super.afterCall(callFrame)

                val isMainThread = MatrixUtil.isMainThread()
                if (ShennongEnv.getInstance().isDebug()) {
                    val methodName = callFrame?.method?.name
                    MatrixLog.i(
                        TAG,
                        "$methodName :: afterCall " +
                                "isMainThread: $isMainThread, " +
                                "cost: ${TimeUtil.getCostTime(inputEventTimeoutAction.startTime)} " +
                                "${inputEventTimeoutAction.inputEvent}"
                    )
                }

                if (isMainThread) {
                    if (inputDelayTime() >= 4000L) {
                        // removeCallbacks is keyed on the shared instance, so it removes every
                        // pending post of the action.
                        threadHandler?.removeCallbacks(inputEventTimeoutAction)
                    }
                }
            }
        })
    }

    /**
     * Cached after the first successful lookup; a failed lookup stays null and is tried again on
     * the next call.
     */
    private fun getInputEventReceiverClass(): Class<*>? {
        if (inputEventReceiverClass == null) {
            try {
                inputEventReceiverClass = Class.forName(CLASS_INPUTEVENT_RECEIVER)
            } catch (e: Throwable) {
                MatrixLog.e(TAG, "getInputEventReceiverClass --> " + e.message)
            }
        }
        return inputEventReceiverClass
    }

    private fun getViewRootImplClass(): Class<*>? {
        if (viewRootImplClass == null) {
            try {
                viewRootImplClass = Class.forName(CLASS_VIEWROOTIMPL)
            } catch (e: Throwable) {
                MatrixLog.e(TAG, "getViewRootImplClass --> " + e.message)
            }
        }
        return viewRootImplClass
    }

    /**
     * Lazy fallback for the clearing pass: it takes the first declared method with the name,
     * without setting it accessible as loadMethods does.
     */
    private fun getConsumeBatchedInputEventsMethod(): Method? {
        if (consumeBatchedInputEventsMethod == null) {
            try {
                getInputEventReceiverClass()?.declaredMethods?.let {
                    MatrixLog.i(TAG, "getConsumeBatchedInputEventsMethod  -->  methods.size : ${it.size}")

                    for (method in it) {
                        if (TextUtils.equals(method.name, METHOD_CONSUME_INPUTEVENTS)) {
                            setConsumeInputEventsMethod(method)
                            break
                        }
                    }
                } ?: let {
                    MatrixLog.i(TAG, "getConsumeBatchedInputEventsMethod  -->  methods == null")
                }
            } catch (e: Throwable) {
                MatrixLog.i(TAG, "getConsumeBatchedInputEventsMethod  -->  error : " + e.message)
            }
        }
        return consumeBatchedInputEventsMethod
    }

    /**
     * Scans ViewRootImpl's declared fields for mInputEventReceiver and caches it once made
     * accessible; no exception is caught here, so findInputEventReceiver handles any failure.
     */
    private fun getInputEventReceiverField(): Field? {
        if (inputEventReceiverField == null) {
            getViewRootImplClass()?.declaredFields?.let {
                for (field in it) {
                    if (ShennongEnv.getInstance().isDebug())
                        MatrixLog.i(TAG, "getInputEventReceiverField  -->  field ----- $field")

                    if (TextUtils.equals(field.name, "mInputEventReceiver")) {
                        field.isAccessible = true
                        inputEventReceiverField = field
                        MatrixLog.i(TAG, "getInputEventReceiverField  --> clazzViewRootImpl found field ----- ${field.name}")
                        break
                    }
                }
            }
        }

        return inputEventReceiverField
    }
}
