package com.cd.anr.hooker.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.cd.anr.hooker.AnrHooker
import com.cd.anr.hooker.ConsumeInputEvents
import com.cd.anr.hooker.config.MyConfig
import com.cd.anr.hooker.system.util.Utils
import com.tencent.matrix.trace.data.StackTraceData
import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.ReflectUtils
import com.tencent.matrix.util.StackUtil
import com.tormelin.analytics.AnalyticsSa
import com.tormelin.shennong.SnNetworHelper
import com.tormelin.shennong.common.env.ShennongEnv
import com.tormelin.shennong.utils.AppInfoUtils
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.lang.reflect.Modifier

/**
 * What the hooker's checks share: reporting (through the app's analytics, as an AppError whose tag
 * is the report's name), ending or restarting the process, reading the main thread's stack, and
 * its clock.
 */
object CommonUtils {
    private const val TAG = "Matrix.CommonUtils"
    private const val POLL_ONCE = "android.os.MessageQueue.nativePollOnce"
    private const val RESTART_PREFS = "anrhooker_reportdata"
    private const val KEY_RESTART_TIME = "anrhooker_restart_time"
    private const val RESTART_INTERVAL = 60 * 60 * 1000L

    val mainThreadStacks: String
        get() = StackUtil.getMainThreadJavaStackTrace()

    fun reportData(name: String?, message: String?, log: String?, type: Int, beginTime: Long, endTime: Long, duration: Long) {
        reportData(name, message, log, type, beginTime, endTime, duration, System.currentTimeMillis())
    }

    /** time: when the record was made (wall clock), for records sent after a restart. */
    fun reportData(name: String?, message: String?, log: String?, type: Int, beginTime: Long, endTime: Long,
                   duration: Long, time: Long) {
        MatrixLog.i(TAG, "reportData --> $name : $message")
        try {
            val extra = JSONObject()
                .put("name", name).put("log", log).put("type", type)
                .put("beginTime", beginTime).put("endTime", endTime).put("duration", duration).put("time", time)
                .put("foreground", SnNetworHelper.INSTANCE.isAppForeground())
                .put("liveTime", Utils.getAppLiveTime()).put("version", ShennongEnv.versions())
            AnalyticsSa.reportError(message, extra, type, name)
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "reportData --> error : $e")
        }
    }

    /** Ends the process, only while the hooker is switched on (wayHookInput or its debug value). */
    fun exitApp() {
        if (MyConfig.INSTANCE.hookInputWay <= 0) {
            MatrixLog.i(TAG, "exitApp --> hooker off, not ended")
            return
        }
        MatrixLog.e(TAG, "exitApp --> pid : ${Process.myPid()}")
        Process.killProcess(Process.myPid())
    }

    fun exitAppWhenBackground() {
        if (!SnNetworHelper.INSTANCE.isAppForeground()) {
            exitApp()
        }
    }

    /** Asks the alarm service to open the app again in a second, then ends the process. */
    fun restartApp() {
        val app = AppInfoUtils.getApplication()
        if (MyConfig.INSTANCE.hookInputWay <= 0 || app == null) {
            return
        }
        app.getSharedPreferences(RESTART_PREFS, Context.MODE_PRIVATE).edit()
            .putLong(KEY_RESTART_TIME, System.currentTimeMillis()).commit()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val pending = PendingIntent.getActivity(app, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val alarm = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending)
        }
        exitApp()
    }

    /** True when the app has not been restarted by the hooker in the last hour (no restart loop). */
    fun checkLastRestartAppTime(): Boolean {
        val app = AppInfoUtils.getApplication() ?: return false
        val last = app.getSharedPreferences(RESTART_PREFS, Context.MODE_PRIVATE).getLong(KEY_RESTART_TIME, 0L)
        return System.currentTimeMillis() - last >= RESTART_INTERVAL
    }

    /** The launch is blocked when the main thread is not idle and its top frame is a known blocking call. */
    fun isAppLanuchBlocked(stack: String?): Boolean {
        if (stack.isNullOrEmpty() || stack.startsWith(POLL_ONCE)) {
            return false
        }
        return startsWithAny(stack, MyConfig.INSTANCE.blockTags)
    }

    /** Looks for the input receiver of the top activity, for both hookers' maps. */
    fun loadCurrentReceiver() {
        val activity = AppInfoUtils.getTopActivity() ?: return
        AnrHooker.findInputEventReceiver(WeakReference(activity))
        ConsumeInputEvents.findInputEventReceiver(WeakReference(activity))
    }

    /** The main thread waits in its queue for the next message. */
    fun isMainThreadIdle(): Boolean = mainThreadStacks.startsWith(POLL_ONCE)

    /** The main thread is held: waiting on a lock or in a known blocking call, not idle in its queue. */
    fun isMainThreadBlocked(): Boolean {
        val state = Looper.getMainLooper().thread.state
        val stack = mainThreadStacks
        if (stack.startsWith(POLL_ONCE)) {
            return false
        }
        return state == Thread.State.BLOCKED || state == Thread.State.WAITING
                || state == Thread.State.TIMED_WAITING || startsWithAny(stack, MyConfig.INSTANCE.blockTags)
    }

    /** Enough samples, all the same stack, not idle: the main thread did not move while it was blocked. */
    fun isMainThreadFullBlocked(stacks: List<StackTraceData>?): Boolean {
        if (stacks == null || stacks.size < MyConfig.INSTANCE.stackSizeLimit()) {
            return false
        }
        val first = stacks[0].stack
        return !first.startsWith(POLL_ONCE) && stacks.all { it.stack == first }
    }

    /** At least limit samples whose top frame starts with tag. */
    fun isStartsWithTag(stacks: List<StackTraceData>?, tag: String?, limit: Int): Boolean {
        if (stacks == null || tag == null) {
            return false
        }
        return stacks.count { it.stack.startsWith(tag) } >= limit
    }

    /** At least limit samples whose top frame starts with one of the tags. */
    fun isStartsWithTags(stacks: List<StackTraceData>?, tags: List<String>?, limit: Int): Boolean {
        if (stacks == null || tags == null) {
            return false
        }
        return stacks.count { startsWithAny(it.stack, tags) } >= limit
    }

    /** As isStartsWithTags, but a sample whose top frames are native counts by its first Java frame too. */
    fun isStartsWithTagsExt(stacks: List<StackTraceData>?, tags: List<String>?, limit: Int): Boolean {
        if (stacks == null || tags == null) {
            return false
        }
        return stacks.count { sample ->
            startsWithAny(sample.stack, tags) || startsWithAny(
                sample.stack.split('\n').firstOrNull { !it.contains("(Native Method)") } ?: "", tags)
        } >= limit
    }

    /** Calls obj's method of that name taking no arguments; null when it fails. */
    fun invokeMyMethod(obj: Any, name: String): Any? {
        return try {
            ReflectUtils.invoke(obj.javaClass, name, obj)
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "invokeMyMethod --> $name error : $e")
            null
        }
    }

    /**
     * Calls the first method of that name in the class: a static one with (a, b), an instance one
     * on a with (b).
     */
    fun invokeMethodByName(className: String, methodName: String, a: Any?, b: Any?): Any? {
        return try {
            val method = Class.forName(className).declaredMethods.first { it.name == methodName }
            method.isAccessible = true
            if (Modifier.isStatic(method.modifiers)) method.invoke(null, a, b) else method.invoke(a, b)
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "invokeMethodByName --> $className.$methodName error : $e")
            null
        }
    }

    /** Now, in ms: with useCountTimeWay 1 the clock that counts deep sleep, else uptime. */
    fun getStartTime(): Long =
        if (MyConfig.INSTANCE.useCountTimeWay() == 1) SystemClock.elapsedRealtime() else SystemClock.uptimeMillis()

    fun getCostTime(startTime: Long): Long = getStartTime() - startTime

    private fun startsWithAny(stack: String, tags: List<String>): Boolean = tags.any { stack.startsWith(it) }
}
