/*
 * One hook object serves both registration methods of SystemSensorManager: beforeCall keeps the
 * start time in a ThreadLocal only on the main thread, and afterCall reads and clears it, so calls
 * on other threads are never timed. loadMethods installs the hooks once, and only when
 * ConsumeInputEvents.isHookSensors() is true at that call.
 */
package com.cd.anr.hooker

import com.cd.anr.hooker.config.MyConfig
import com.cd.anr.hooker.util.CommonUtils
import com.tencent.matrix.trace.util.TimeUtil
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.MatrixUtil
import top.canyie.pine1.Pine
import top.canyie.pine1.callback.MethodHook

/**
 * With hookSensors on, times the sensor manager's listener (un)registration on the main thread (a
 * binder call into the sensor service) and reports a call that held it MAIN_THREAD_LIMIT_TIME ms
 * or more. Needs Pine's method hooks (ART only).
 */
object SensorsHooker {
    private const val TAG = "Matrix.SensorsHooker"
    private val METHODS = setOf("registerListenerImpl", "unregisterListenerImpl")

    /**
     * Stays false while sensor hooking is off, so a later call can still load; once set, a failed
     * load is not retried.
     */
    @Volatile
    private var isLoaded = false
    private val startTime = ThreadLocal<Long>()

    fun loadMethods() {
        if (isLoaded || !ConsumeInputEvents.isHookSensors()) return
        isLoaded = true
        try {
            val hook = object : MethodHook() {
                override fun beforeCall(callFrame: Pine.CallFrame?) {
                    if (MatrixUtil.isMainThread()) startTime.set(TimeUtil.getStartTime())
                }

                override fun afterCall(callFrame: Pine.CallFrame?) {
                    // Null when beforeCall ran off the main thread.
                    val begin = startTime.get() ?: return
                    // Cleared so a stale start cannot be used by a later call on this thread.
                    startTime.remove()
                    val cost = TimeUtil.getCostTime(begin)
                    // A cost equal to the limit is reported too.
                    if (cost >= MyConfig.MAIN_THREAD_LIMIT_TIME) {
                        CommonUtils.reportData("sensorsBlocked", "${callFrame?.method?.name} cost:$cost",
                            callFrame?.thisObject?.toString(), 1, 0L, 0L, cost)
                    }
                }
            }
            // Every declared overload with either name is hooked.
            for (method in Class.forName("android.hardware.SystemSensorManager").declaredMethods) {
                if (method.name in METHODS) {
                    MatrixLog.i(TAG, "loadMethods --> " + Pine.hook(method, hook))
                }
            }
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "loadMethods --> error : $e")
        }
    }
}
