/*
 * Watches app startup and slow main-thread work, hooks selected system service binders, and tries
 * to recover stuck input by calling InputEventReceiver.consumeBatchedInputEvents through
 * reflection. start is the entry point: it records when startup begins, arms a delayed timeout on
 * a private handler thread, and registers looper and message listeners that pass slow messages to
 * MainThreadBlockedChecker and JobInfoSchedulerServiceHooker. Reflection targets are looked up
 * lazily and cached in the object's fields. findInputEventReceiver feeds receivers into a weak
 * map, and consumeBatchedInputEventsInSystemServer later walks that map. The flags shared across
 * threads are volatile, and one-shot guards keep each setup step from running twice.
 */
package com.cd.anr.hooker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.view.ViewParent

import com.cd.anr.hooker.checker.MainThreadBlockedChecker
import com.cd.anr.hooker.checker.TaskManager
import com.cd.anr.hooker.config.MyConfig.INSTANCE as MyConfig
import com.cd.anr.hooker.system.binder.IAudioServiceBinderHook
import com.cd.anr.hooker.system.binder.IClipboardBinderHook
import com.cd.anr.hooker.system.binder.IContentServiceBinderHook
import com.cd.anr.hooker.system.handle.IAudioServiceHookHandle
import com.cd.anr.hooker.util.CommonUtils
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.app.IOnAppStatusChangedListener
import com.tormelin.shennong.common.env.ShennongEnv
import com.tormelin.shennong.config.IMatrixConfigListener
import com.tormelin.shennong.config.SnServerConfig
import com.tencent.matrix.trace.core.LooperMonitor
import com.tencent.matrix.trace.core.MessageOp
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.trace.listeners.ILooperListener
import com.tencent.matrix.trace.listeners.IMessageListener
import com.tencent.matrix.trace.util.TimeUtil
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.MatrixUtil
import com.tencent.matrix.util.StackUtil

import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

import me.weishu.reflection.Reflection

/**
 * A single process-wide instance holds all hooking state; the lint suppression covers the
 * Class.forName lookups of hidden framework classes below.
 */
@SuppressLint("PrivateApi")
object AnrHooker {

    private const val TAG = "Matrix.AnrHooker"
    @Volatile
    private var isHooked = false
    var debugHooker = 0

    /**
     * Guards runReflection. It is set before unseal is attempted, so a failed attempt is never
     * retried.
     */
    @Volatile
    private var isReflected = false
    /**
     * Null until a lookup succeeds, so both the consumeBatchedInputEventsMethod getter and
     * loadMethods keep scanning on every call until the method is found.
     */
    private var cachedConsumeBatchedInputEventsMethod: Method? = null
    /**
     * Assigned only by loadMethods, and only to a dispatchInputEvent overload that is not the
     * private native one.
     */
    private var dispatchInputEventMethod: Method? = null
    private var cachedInputEventReceiverClass: Class<*>? = null
    private var cachedInputEventReceiverField: Field? = null
    private var cachedViewRootImplClass: Class<*>? = null
    /**
     * Wall-clock milliseconds set once in applicationBegin. While it is 0, applicationOnCreateEnd
     * skips all timing and reporting.
     */
    private var startTime = 0L
    /**
     * Startup threshold in milliseconds. It starts at 8000 and applicationBegin replaces it with
     * the configured value or 10000.
     */
    private var applicationDelayTime = 8000
    /**
     * One-shot guard for start. It is set even when the input hook is disabled by config, so a
     * later call to start does nothing.
     */
    @Volatile
    private var isStarted = false

    @Volatile
    private var applicationHasBegin = false

    /**
     * Set only by a normal end (isNormal == 1). Once set, onApplicationCreateTimeout no longer
     * reports.
     */
    @Volatile
    private var applicationHasEnd = false

    /**
     * One-way switch flipped by setHookOnInputEvent. Input recovery does nothing until it is true.
     */
    @Volatile
    private var hasHookedOnInputEvent = false

    /**
     * TimeUtil.getStartTime value of the last recovery attempt, in the unit that nanos2Mills
     * converts from. It is 0 before the first attempt.
     */
    @Volatile
    private var lastClearInputTime = 0L

    /**
     * Milliseconds when the app last went to the background, or 0 while in the foreground.
     */
    @Volatile
    private var enterBackgroundTime = 0L

    /**
     * This flag and the two below make each binder hook install at most once per process. Turning
     * a config switch off later does not undo an installed hook.
     */
    @Volatile
    private var hasHookContentService = false

    @Volatile
    private var hasHookClipboardBinder = false

    @Volatile
    private var hasHookAudioService = false

    /**
     * Keyed by the receiver's toString. Values are weak so receivers of destroyed windows can be
     * collected and then pruned during recovery.
     */
    private val inputReceiverMap = ConcurrentHashMap<String, WeakReference<Any>>()

    /**
     * The same instance is posted in applicationBegin and removed in applicationOnCreateEnd;
     * removeCallbacks matches by instance, so sharing this object is what lets the timeout be
     * cancelled.
     */
    private val delayApplicationOnCreate = AnrHookerRunnable()

    /**
     * Timeout entry point, also callable as a static method from Java. It reports an abnormal end
     * (isNormal 0) unless onCreate already ended normally.
     */
    @JvmStatic
    fun onApplicationCreateTimeout() {
        if (!applicationHasEnd) {
            applicationOnCreateEnd(0)
        }
    }

    /**
     * Created and replaced only through myHandler.
     */
    private var threadHandler: Handler? = null

    /**
     * Grows by " 1" on each recreation, so replacement threads get distinct names.
     */
    private var handlerName = "Apm.anrhooker"

    /**
     * Scans InputEventReceiver's declared methods and caches the first one named
     * consumeBatchedInputEvents. Any error is logged and null is returned, so the next read scans
     * again.
     */
    private val consumeBatchedInputEventsMethod: Method?
        get() {
            if (cachedConsumeBatchedInputEventsMethod == null) {
                try {
                    val clazzInputEventReceiver = inputEventReceiverClass
                    val methods = clazzInputEventReceiver?.declaredMethods
                    if(methods != null){
                        MatrixLog.i(TAG, "getConsumeBatchedInputEventsMethod  -->  methods.size : ${methods.size}")
                        for (method in methods) {
                            if (TextUtils.equals(method.name, "consumeBatchedInputEvents")
                            ) {
                                setConsumeInputEventsMethod(method)
                                break
                            }
                        }
                    } else {
                        MatrixLog.i(TAG, "getConsumeBatchedInputEventsMethod  -->  methods == null")
                    }
                } catch (throwable: Throwable) {
                    MatrixLog.i(TAG, "getConsumeBatchedInputEventsMethod  -->  error : ${throwable.message}")
                }
            }
            return cachedConsumeBatchedInputEventsMethod
        }

    /**
     * Each read builds and starts a new max-priority thread; myHandler reads it only when it has
     * no handler or its thread has died.
     */
    private val handlerThread: HandlerThread
        get() {
            val handlerThread = HandlerThread(handlerName)
            handlerThread.priority = Thread.MAX_PRIORITY
            handlerThread.start()
            return handlerThread
        }

    /**
     * Finds ViewRootImpl's mInputEventReceiver by name, makes it accessible and caches it. If the
     * field is not found it returns null, and the next read searches again.
     */
    private val inputEventReceiverField: Field?
        get() {
            if (cachedInputEventReceiverField == null) {
                val clazzViewRootImpl = viewRootImplClass
                val fields = clazzViewRootImpl?.declaredFields
                if(fields != null){
                    for (field in fields) {
                        // The full field list is logged only in debug builds, to keep release logs
                        // short.
                        if(ShennongEnv.isDebug()){
                            MatrixLog.i(TAG, "getInputEventReceiverField  -->  field ----- $field")
                        }
                        if(TextUtils.equals(field.name, "mInputEventReceiver") ){
                            field.isAccessible = true
                            cachedInputEventReceiverField = field
                            MatrixLog.i(TAG, "getInputEventReceiverField  --> clazzViewRootImpl found field ----- ${field.name}")
                            break
                        }
                    }
                }
            }
            return cachedInputEventReceiverField
        }

    /**
     * Looks up the hidden class once. If that fails it logs, returns null, and the next read
     * retries.
     */
    private val inputEventReceiverClass: Class<*>?
        get() {
            if (cachedInputEventReceiverClass == null) {
                try {
                    cachedInputEventReceiverClass = Class.forName("android.view.InputEventReceiver")
                } catch (throwable: Throwable) {
                    MatrixLog.e(TAG, "getInputEventReceiverClass --> $throwable")
                }
            }
            return cachedInputEventReceiverClass
        }

    /**
     * Milliseconds spent in the background so far; it is 0 while in the foreground or if the app
     * never left it. Example: entered at 1000 and read at 6000 gives 5000.
     */
    val inBackgroundTime: Long
        get() = if (enterBackgroundTime != 0L && !SnNetworHelper.appStatusHelper.isAppForeground) {
            System.currentTimeMillis() - enterBackgroundTime
        } else {
            0
        }

    val appStartTime: Long
        get() = startTime

    private val viewRootImplClass: Class<*>?
        get() {
            if (cachedViewRootImplClass == null) {
                try {
                    cachedViewRootImplClass = Class.forName("android.view.ViewRootImpl")
                } catch (throwable: Throwable) {
                    MatrixLog.e(TAG, "getViewRootImplClass --> $throwable")
                }
            }
            return cachedViewRootImplClass
        }

    /**
     * Lazily creates the handler. If its looper thread has died, it quits that looper and starts a
     * fresh thread; the first replacement is named "Apm.anrhooker 1".
     */
    val myHandler: Handler?
        get() {
            if (threadHandler == null) {
                threadHandler = Handler(handlerThread.looper)
            }
            if (threadHandler?.looper?.thread?.isAlive == false) {
                threadHandler?.looper?.quit()
                threadHandler = null
                handlerName += " 1"
                threadHandler = Handler(handlerThread.looper)
            }
            return threadHandler
        }

    /**
     * runReflection runs first, so hidden-API access is opened before the binder hooks and later
     * reflection run. The looper listener is added only when the configured job message delay is
     * at least 3600.
     */
    fun initHooker() {
        runReflection()
        hookSystemService()
        TaskManager.initWorkManager(ShennongEnv.getContext())
        val jobMsgDelayTime = MyConfig.jobServiceMsgDelayTime()
        if (jobMsgDelayTime >= 60 * 60) {
            LooperMonitor.register(object : ILooperListener {
                override fun isValid(): Boolean {
                    return true
                }

                override fun onDispatchBegin(x: String?, cat: Long) {
                    // The key is x followed by cat, for example "...JobHandler" with cat 5 gives
                    // "...JobHandler5". Begin and end for the same message therefore produce the
                    // same key.
                    if (x?.contains("android.app.job.JobServiceEngine\$JobHandler") == true) {
                        JobInfoSchedulerServiceHooker.jobMsgBegin(x + cat)
                    } else if (x?.contains("android.database.ContentObserver") == true) {
                        // Content observer dispatch is checked only at begin; onDispatchEnd
                        // ignores it.
                        MainThreadBlockedChecker.checkContentObserver(x + cat);
                    }
                }

                override fun onDispatchEnd(x: String?, cat: Long) {
                    if (x?.contains("android.app.job.JobServiceEngine\$JobHandler") == true) {
                        JobInfoSchedulerServiceHooker.jobMsgEnd(x + cat)
                    }
                }

            })
        }

        // Only messages whose cpuTime is at least 3600 and below 200000 are checked; for example
        // 3599 and 200000 are skipped. When cat is 1 the check runs on the listener's thread;
        // every other cat is posted to the handler thread.
        MessageOp.addListener(object : IMessageListener {
            override fun onMessage(x: String?, cat: Int, msgId: Long, thread: Long, cpuTime: Long, wallTime: Long,
                                               stacks: List<StackTraceData>, taskPriority: Int) {
                if(cpuTime in (60 * 60) until 200000){
                    if (cat == 1) {
                        MainThreadBlockedChecker.check(x, cat, msgId, thread, cpuTime, wallTime, stacks)
                    } else {
                        myHandler?.post{
                            MainThreadBlockedChecker.check(x, cat, msgId, thread, cpuTime, wallTime, stacks)
                        }
                    }
                }
            }
        })
    }


    /**
     * A single pass over InputEventReceiver's declared methods makes both targets accessible and
     * records them. It runs only while consumeBatchedInputEvents is still uncached, and logs the
     * process name either way.
     */
    private fun loadMethods() {
        if (cachedConsumeBatchedInputEventsMethod == null) {
            try {
                val clazzInputEventReceiver = inputEventReceiverClass
                val methods = clazzInputEventReceiver?.declaredMethods
                if(methods != null){
                    MatrixLog.i(TAG, "loadMethods  -->  methods.size : ${methods.size}")
                    methods.forEach {
                        if(ShennongEnv.isDebug()){
                            MatrixLog.i(TAG, "loadMethods  -->  method ----- $it")
                        }
                        if (TextUtils.equals(it.name, "consumeBatchedInputEvents")
                        ) {
                            it.isAccessible = true
                            setConsumeInputEventsMethod(it)
                        } else if(TextUtils.equals(it.name, "dispatchInputEvent")){
                            // Method.toString includes the modifiers, return type and qualified
                            // name, so this text match skips the private native overload whose
                            // first parameter is an int.
                            if(!it.toString().contains("private native void android.view.InputEventReceiver.dispatchInputEvent(int")){
                                it.isAccessible = true
                                dispatchInputEventMethod = it
                            }
                        }
                    }

                } else {
                    MatrixLog.i(TAG, "loadMethods  -->  methods == null")
                }
            } catch (throwable: Throwable) {
                MatrixLog.i(TAG, "loadMethods  -->  error : $throwable")
            }

        }
        MatrixLog.i(TAG, "loadMethods  -->  processName : ${MatrixUtil.getProcessName(ShennongEnv.getContext())}")
    }

    /**
     * The flag is set before the attempt, so this runs at most once per process even if unseal
     * throws.
     */
    fun runReflection(){
        if (!isReflected) {
            isReflected = true
            try {
                //reflection
                Reflection.unseal(ShennongEnv.getContext());
            } catch (throwable: Throwable) {
                MatrixLog.e(TAG, "start  --> error : $throwable")
            }

        }
    }

    /**
     * Writes to the cached method go through this method, which locks on the object's monitor.
     */
    @Synchronized
    private fun setConsumeInputEventsMethod(method: Method) {
        AnrHooker.cachedConsumeBatchedInputEventsMethod = method
    }

    fun setHookOnInputEvent() {
        hasHookedOnInputEvent = true
    }

    /**
     * Stores the value in the public debugHooker field.
     */
    fun debugHook(debugHooker: Int) {
        AnrHooker.debugHooker = debugHooker
    }

    /**
     * Does nothing if a live receiver with the same toString is already stored. A cleared entry
     * with that key is replaced.
     */
    fun addInputReceiver(inputReceiver : Any) {
        val str = inputReceiver.toString()
        if(inputReceiverMap.containsKey(str) && inputReceiverMap[str]?.get() != null){
            return
        } else {
            inputReceiverMap[str] = WeakReference(inputReceiver)
        }
    }

    /**
     * Installs each hook whose config switch is on and that is not installed yet. It is called at
     * init and again on every config change, so a switch turned on later takes effect then.
     */
    fun hookSystemService() {
        if (MyConfig.hookContentService() && !hasHookContentService) {
            hasHookContentService = true
            val hook = IContentServiceBinderHook(ShennongEnv.getContext())
            hook.onInstall(null)
        }
        if (MyConfig.hookAudioService() && !hasHookAudioService) {
            hasHookAudioService = true
            val hook = IAudioServiceBinderHook(ShennongEnv.getContext())
            hook.onInstall(null)
        }
        if (MyConfig.hookClipboardBinder() && !hasHookClipboardBinder) {
            hasHookClipboardBinder = true
            val hook = IClipboardBinderHook(ShennongEnv.getContext())
            hook.onInstall(null)
        }
    }

    fun start(){
        MatrixLog.i(TAG, "start  --> isStarted : $isStarted, isEmulator : ${ShennongEnv.isEmulator()}")
        // Nothing runs on emulators. Startup timing, listeners and hooks are set up only when
        // hookInputWay is positive.
        if (!isStarted && !ShennongEnv.isEmulator()) {
            isStarted = true
            ShennongEnv.setSdkVersion("1.0.195")
            val wayHookInput = MyConfig.hookInputWay
            MatrixLog.i(TAG, "start  --> wayHookInput : $wayHookInput")
            if (wayHookInput > 0) {
                applicationBegin()
                MessageOp.setCheckBlockDelayTime(910)
                initHooker()

                MessageOp.setSyncNotifyMessage(MyConfig.isSyncNotifyMessage)
                MessageOp.setNotifyMessageLimitSize(MyConfig.notifyMessageLimitSize())
                MessageOp.setFetchPeriod(MyConfig.fetchStackPeriod)

                // The audio flag is pushed now and again on both config callbacks, so the hook
                // handle follows the latest config. Only onChanged reinstalls binder hooks.
                IAudioServiceHookHandle.setHookAudioService(MyConfig.hookAudioService())

                SnServerConfig.addListener(object : IMatrixConfigListener {
                    override fun onChanged() {
                        IAudioServiceHookHandle.setHookAudioService(MyConfig.hookAudioService())
                        hookSystemService()
                        MatrixLog.i(TAG, "onChanged  --> SnServerConfig")
                    }

                    override fun onLoaded() {
                        IAudioServiceHookHandle.setHookAudioService(MyConfig.hookAudioService())
                        MatrixLog.i(TAG, "onLoaded  --> SnServerConfig")
                    }
                })

                // The background listener is added only when this config value is positive.
                // Foreground calls enterBackground(true), which clears the time; background calls
                // enterBackground(false), which records it.
                if(MyConfig.processBackgroundJobServiceMsgAndroid14() > 0){
                    SnNetworHelper.addAppStatusChangedListener(object : IOnAppStatusChangedListener {
                        override fun onForeground(activity: Intent?) {
                            enterBackground(true)
                        }

                        override fun onBackground(activity: Intent?) {
                            enterBackground(false)
                        }

                    })
                }
            }
        }
    }

    /**
     * isNormal 1 marks a normal end; the timeout path passes 0. Report data is always flushed and
     * the pending timeout is cancelled before the elapsed time is checked.
     */
    fun applicationOnCreateEnd(isNormal: Int) {
        MatrixLog.i(TAG, "applicationOnCreateEnd -- > isNormal : $isNormal, startTime : $startTime")
        if(isNormal == 1){
            applicationHasEnd = true
        }
        JobInfoSchedulerServiceHooker.reportDatas()
        myHandler?.removeCallbacks(delayApplicationOnCreate)
        if (startTime > 0) {
            val nowTime = System.currentTimeMillis()
            val costTime = nowTime - startTime
            MatrixLog.i(TAG, "applicationOnCreateEnd -- > isNormal : $isNormal, costTime : $costTime, " +
                    "applicationDelayTime : $applicationDelayTime, " +
                    "nowTime : $nowTime, " +
                    "startTime : $startTime")
            // Example: startTime 1000, called at 12000, threshold 10000. The cost is 11000, so the
            // timeout branch runs.
            if (costTime >= applicationDelayTime) {
                if(isNormal == 0){
                    val stackTrace = StackUtil.getMainThreadJavaStackTrace()
                    val isBlocked = CommonUtils.isAppLanuchBlocked(stackTrace)
                    // A switch of 0 or below never finishes the app. A value of 1 finishes only if
                    // the main-thread stack is judged blocked. Any other positive value finishes
                    // regardless.
                    val switch = MyConfig.isFinishApplicationOnCreateTimeout
                    var isFinish = switch > 0
                    if(MyConfig.isFinishApplicationOnCreateTimeout == 1){
                        isFinish = isFinish && isBlocked
                    }
                    MatrixLog.i(TAG, "applicationOnCreateEnd -- > isNormal : $isNormal, isFinish : $isFinish, isFinishApplicationOnCreateTimeout : $switch")
                    // A threshold of exactly 10000, whether it comes from the fallback in
                    // applicationBegin or from config, forces the save and the restart attempt
                    // whatever the switch says.
                    if(isFinish || applicationDelayTime == 10000){
                        JobInfoSchedulerServiceHooker.saveReportData(
                            "applicationOnCreateTimeout",
                            "applicationOnCreate_exit isNormal:" + isNormal +
                                    ",costTime:" + costTime +
                                    ",isBlocked:" + isBlocked +
                                    ",switch:" + MyConfig.isFinishApplicationOnCreateTimeout +
                                    ",isFinish:" + true +
                                    ",isAppForeground:" + false +
                                    ",stack:" + stackTrace, costTime)
                        // The app restarts only when checkLastRestartAppTime allows it.
                        if(CommonUtils.checkLastRestartAppTime()){
                            CommonUtils.restartApp()
                        }
                    }
                } else {
                    // A normal end that still took longer than the threshold is reported, with no
                    // restart.
                    CommonUtils.reportData(
                        "applicationOnCreateTimeout1",
                        "applicationOnCreate isNormal : " + isNormal +
                                ", costTime: " + costTime +
                                ", isFinish:" + MyConfig.isFinishApplicationOnCreateTimeout +
                                ",isAppForeground:" + false,
                        "application time out", 0, costTime, 0, costTime
                    )
                }
            }
        }
    }


    /**
     * Runs once. It records the start time and arms the timeout: a configured value of 3600 or
     * more is used as given, in milliseconds, and anything lower falls back to 10000. Example:
     * config 5000 arms 5000 ms, config 2000 arms 10000 ms.
     */
    fun applicationBegin() {
        if(applicationHasBegin){
            return
        }
        applicationHasBegin = true
        startTime = System.currentTimeMillis()
        val aotTimeout = MyConfig.applicationOnCreateTimeout()//applicationOnCreate 超时延时
        applicationDelayTime = aotTimeout;
        if (aotTimeout >= 3600) {
            myHandler?.postDelayed(delayApplicationOnCreate, aotTimeout.toLong())
        } else {
            applicationDelayTime = 10000;
            myHandler?.postDelayed(delayApplicationOnCreate, 10 * 1000)
        }
    }

    /**
     * Recovery runs only when hookInputTime is at least 3600, the reported duration reaches it,
     * and setHookOnInputEvent has been called.
     */
    fun consumeBatchedInputEventsInSystemServer(log: String?, systemPid: Int, lastClockTime: Long, clockTime: Long, duration: Long) {
        val hookInput = MyConfig.hookInputTime
        MatrixLog.i(
            TAG, "consumeBatchedInputEventsInSystemServer  -->  " +
                    "duration: $duration, hookInput : $hookInput" +
                    ", hasHookedOnInputEvent : $hasHookedOnInputEvent")

        if (hookInput != 0 && hasHookedOnInputEvent && hookInput >= 60 * 60 && duration >= hookInput) {
            val clearInputTime = TimeUtil.getStartTime()
            val diffTime = TimeUtil.nanos2Mills(clearInputTime - lastClearInputTime)
            MatrixLog.i(TAG, "consumeBatchedInputEventsInSystemServer  -->  diffTime : $diffTime")
            // Limits recovery to one attempt every 3000 ms. For example, an attempt 2000 ms after
            // the last recorded one returns without doing anything.
            if(diffTime < 3000){
                return
            }

            val method = consumeBatchedInputEventsMethod

            if(ShennongEnv.isDebug()){
                MatrixLog.i(
                    TAG, "consumeBatchedInputEventsInSystemServer  -->  " +
                            "method : $method" +
                            ", inputReceiverMap.isEmpty : ${inputReceiverMap.isEmpty()}")
            }

            // When no receivers are known yet, CommonUtils.loadCurrentReceiver is asked to supply
            // them; the map is checked again right after.
            if(inputReceiverMap.isEmpty()){
                CommonUtils.loadCurrentReceiver()
            }

            if(method != null && !inputReceiverMap.isEmpty()){
                // The time is recorded only when an attempt actually runs, so a missing method or
                // receiver never starts the 3000 ms wait.
                lastClearInputTime = clearInputTime
                val iterator = inputReceiverMap.keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val ref = inputReceiverMap[key]
                    if(ref?.get() != null){
                        try {
                            // Each live receiver is called with -1 as the only argument. The
                            // result is reported together with all thread stacks and the incoming
                            // log.
                            val result = method.invoke(ref.get(), -1)
                            MatrixLog.i(
                                TAG, "consumeBatchedInputEventsInSystemServer::consumeBatchedInputEvents  --> key : $key, " +
                                        "result: $result ")
                            CommonUtils.reportData("switchHookInputNew",
                                    "consumeBatchedInputEvents -> result: $result",
                                    "astacks: ${SnNetworHelper.getAllThreadStacks()}, $log", systemPid, lastClockTime, clockTime, duration)
                        } catch (throwable: Throwable){
                            MatrixLog.e(TAG, "consumeBatchedInputEventsInSystemServer  -->  error: ${throwable.message} ")
                            CommonUtils.reportData("switchHookInputNew",
                                    "consumeBatchedInputEvents -> error: $throwable",
                                    log, systemPid, lastClockTime, clockTime, duration)
                        }
                    } else {
                        // Cleared references are removed while iterating. ConcurrentHashMap's key
                        // iterator tolerates removal during iteration.
                        inputReceiverMap.remove(key)
                    }
                }
            } else {
                // Reports which prerequisite was missing: the method, the receivers, or both.
                CommonUtils.reportData("switchHookInputBefore",
                    "consumeBatchedInputEvents -> before " +
                            " method: ${method == null}" +
                            ", inputReceiverMap.isEmpty : ${inputReceiverMap.isEmpty()}",
                    log, systemPid, lastClockTime, clockTime, duration)
            }
        }
    }

    /**
     * Walks up the parent chain from the activity's decor view to the first ViewRootImpl, using an
     * exact class name match. It reads that object's mInputEventReceiver and stores it. If no
     * ViewRootImpl is found it returns quietly; errors are logged, never thrown.
     */
    fun findInputEventReceiver(weakActivity: WeakReference<Activity>){
        try {
            if(ShennongEnv.isDebug()){
                MatrixLog.i(TAG, "findInputEventReceiver  -->  activity : ${weakActivity.get()?.toString()}")
            }
            if(weakActivity.get() == null){
                return
            }
            val decorView = weakActivity.get()?.window?.decorView
            if(decorView != null){
                // Walk up from the decor view to its ViewRootImpl
                var parent: ViewParent? = decorView.parent
                while (parent != null) {
                    if (TextUtils.equals(parent.javaClass.name, "android.view.ViewRootImpl")){
                        MatrixLog.i(TAG, "findInputEventReceiver  --->  viewRootImpl : $parent")
                        // Returns null here when the field lookup failed; in that case nothing is
                        // stored, but the method still returns at this ViewRootImpl.
                        val receiver : Any? = inputEventReceiverField?.get(parent)
                        if(receiver != null){
                            addInputReceiver(receiver)
                        }
                        return
                    }
                    parent = parent.parent
                }
            }
        }catch (throwable: Throwable){
            MatrixLog.e(TAG, "findInputEventReceiver  --->  error : $throwable")
        }
    }

    /**
     * true means the app came to the foreground and clears the time; false records the current
     * time for inBackgroundTime.
     */
    fun enterBackground(enable: Boolean) {
        enterBackgroundTime = if(enable) 0 else System.currentTimeMillis()
        MatrixLog.i(TAG, "enterBackground  --> $enable, enterBackgroundTime : $enterBackgroundTime")
    }

    private fun pineHookMethod(method: Method){
    }
}
