package com.tormelin.shennong.app

import android.content.Intent

/** Told when the app comes to the foreground or goes to the background (the activity's intent). */
interface IOnAppStatusChangedListener {
    fun onForeground(activity: Intent?)

    fun onBackground(activity: Intent?)
}
