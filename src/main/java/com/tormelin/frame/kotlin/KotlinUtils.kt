/*
 * Runs Runnables as coroutines, either right away on the main or IO dispatcher or on the main
 * dispatcher after a delay, and cancels the Jobs those launches return. Each entry point ends in a
 * launch on one of two scopes: the activity's lifecycleScope when the activity is a
 * LifecycleOwner, or the scope from Utils.appScope() otherwise. Exceptions thrown while launching
 * or while the runnable runs are caught and passed to both CrashReporter.report and log, since
 * ErrorReporter is only an import alias of CrashReporter. A null runnable returns a null Job and
 * launches nothing.
 */
package com.tormelin.frame.kotlin

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import crash.CrashReporter
import com.tormelin.extend.Utils
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import crash.CrashReporter as ErrorReporter

object KotlinUtils {

    const val TAG = "KotlinUtils"

    fun runOnMain(activity: Activity?, runnable: Runnable?): Job? {
        runnable ?: return null

        // This outer catch covers failures from the launch itself, while failures inside
        // runnable.run() are handled within the coroutine body.
        return try {
            runOnDispatcher(activity, runnable, Dispatchers.Main)
        } catch (e: Exception) {
            CrashReporter.report(e)
            ErrorReporter.log(e)
            null
        }
    }

    private fun runOnDispatcher(
        activity: Activity?,
        runnable: Runnable?,
        dispatcherContext: CoroutineContext,
    ): Job? {
        runnable ?: return null

        // Only a LifecycleOwner activity ties the job to its lifecycleScope, so the job is
        // cancelled when that lifecycle ends; a null or plain Activity falls back to
        // Utils.appScope().
        return if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch(context = dispatcherContext) {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    CrashReporter.report(e)
                    ErrorReporter.log(e)
                }
            }
        } else {
            Utils.appScope().launch(context = dispatcherContext) {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    CrashReporter.report(e)
                    ErrorReporter.log(e)
                }
            }
        }
    }

    /**
     * Passing a null activity means this overload always launches on Utils.appScope().
     */
    fun runOnMain(runnable: Runnable?): Job? {
        return runOnMain(null, runnable)
    }

    /**
     * Unlike runOnMain, the null-runnable check happens inside runOnIo, but the result is the same
     * null Job.
     */
    fun runOnIoSafely(activity: Activity?, runnable: Runnable?): Job? {
        return try {
            runOnIo(activity, runnable)
        } catch (e: Exception) {
            CrashReporter.report(e)
            ErrorReporter.log(e)
            null
        }
    }

    fun runOnIoSafely(runnable: Runnable?): Job? {
        return runOnIoSafely(null, runnable)
    }

    private fun runOnIo(activity: Activity?, runnable: Runnable?): Job? {
        runnable ?: return null

        return runOnDispatcher(activity, runnable, Dispatchers.IO)
    }

    /**
     * Both branches pass Dispatchers.Main, so the runnable always runs on the main dispatcher
     * after the wait; for example, delayAsync(activity, 500, r) suspends for 500 ms, and if the
     * lifecycleScope is cancelled first, r never runs.
     */
    fun delayAsync(activity: Activity?, delayInMills: Long, runnable: Runnable): Job {
        fun launchCoroutine(
            dispatcher: CoroutineDispatcher,
            delayInMills: Long,
            runnable: Runnable,
            scope: CoroutineScope,
        ): Job {
            return scope.launch(context = dispatcher) {
                try {
                    // Cancelling during the delay throws CancellationException, which is dropped
                    // without a report, so a normal end of the lifecycle is not sent to
                    // CrashReporter.
                    delay(delayInMills)
                    runnable.run()
                } catch (cancel: CancellationException) {
                    // 生命周期终止
                } catch (e: Exception) {
                    CrashReporter.report(e)
                    ErrorReporter.log(e)
                }
            }
        }

        return if (activity is LifecycleOwner) {
            launchCoroutine(Dispatchers.Main, delayInMills, runnable, activity.lifecycleScope)
        } else {
            launchCoroutine(Dispatchers.Main, delayInMills, runnable, Utils.appScope())
        }
    }

    fun delayAsync(delayInMills: Long, runnable: Runnable): Job {
        return delayAsync(null, delayInMills, runnable)
    }

    /**
     * A null job, or one that is no longer active, is left alone, and any exception from cancel is
     * reported but not logged.
     */
    fun cancelJob(job: Job?) {
        kotlin.runCatching {
            if (job != null) {
                if (job.isActive) {
                    job.cancel()
                }
            }
        }.onFailure {
            CrashReporter.report(it)
        }
    }
}
