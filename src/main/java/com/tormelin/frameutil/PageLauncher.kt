package com.tormelin.frameutil

import android.content.Context
import android.content.Intent
import android.os.Bundle
import crash.CrashReporter

/** Opens the app's pages that are reached by name rather than by class. */
object PageLauncher {
    /** The search page's action; the extras (e.g. isviparea=1 to search VIP books only) go with it. */
    const val ACTION_SEARCH = "com.tormelin.action.SEARCH"

    @JvmStatic
    fun openSearch(context: Context, extras: Bundle?): Boolean {
        val intent = Intent(ACTION_SEARCH).setPackage(context.packageName)
        extras?.let { intent.putExtras(it) }
        return try {
            context.startActivity(intent)
            true
        } catch (e: android.content.ActivityNotFoundException) {
            CrashReporter.log(e)
            false
        }
    }
}
