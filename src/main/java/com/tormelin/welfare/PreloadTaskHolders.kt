/*
 * Takes pre-created holders from the activity's adapter and hands them back on the main thread.
 * The weak reference is read both times, so a collected activity ends this silently.
 */
package com.tormelin.welfare

import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun preloadTaskHolders(activityRef: WeakReference<WelfareActivity>) {
        val holders = activityRef.get()?.adapter?.takePreHolders() ?: return

        // 回到主线程把预创建的holder交给adapter
        withContext(Dispatchers.Main) {
            activityRef.get()?.adapter?.preCreateHolders(holders)
        }
    }
