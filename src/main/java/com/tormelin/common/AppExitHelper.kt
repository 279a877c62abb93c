/*
 * Reports a tag to the crash reporter and then ends the process with status 0; it also registers a
 * native guard whose callback reports what it receives along with its stack trace.
 */
package com.tormelin.common

import android.app.Application
import android.content.Context
import android.util.Log
import com.tormelin.component.nativeguard.CDNativeGuard
import crash.CrashReporter as ErrorReporter

/**
 * app退出帮助类
 */
object AppExitHelper {

    @JvmField
    val guardKeys = intArrayOf(6, 5, 7, 11, 4)

    @JvmStatic
    @Throws(InterruptedException::class)
    fun exitApp(context: Context, tag: Int) {
        exitProcess(context, tag)
    }

    fun initGuard(app: Application) {
        CDNativeGuard.init(guardKeys, app) {
            //native闪退信号抛出时回调
            val stackTrace = Log.getStackTraceString(it)
            ErrorReporter.report("Guard exit > $stackTrace", it)
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun exitProcess(context: Context, tag: Int) {
        // Any failure from the reporter is swallowed, so a broken reporter cannot stop the exit.
        try {
            ErrorReporter.report(tag.toString())
        } catch (t: Throwable) {
        }
        // Blocks the calling thread for 500 ms; an interrupt here throws InterruptedException and
        // skips the exit.
        Thread.sleep(500)
        Runtime.getRuntime().exit(0)
    }
}
