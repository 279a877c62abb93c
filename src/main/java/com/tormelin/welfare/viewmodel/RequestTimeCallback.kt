/*
 * Passes successful request times to reportBrowseTime on the weakly held view model and skips them
 * once it is collected. Plain onRequestTime calls are ignored.
 */
package com.tormelin.welfare.viewmodel

import com.tormelin.net.poxy.IRequestTimeBack as RequestTimeListener
import java.lang.ref.WeakReference

class RequestTimeCallback constructor(private val weak: WeakReference<WelfareViewModel>) :
    RequestTimeListener {
    override fun onRequestSuccessTime(time: Long) {
        weak.get()?.reportBrowseTime(time)
    }

    override fun onRequestTime(time: Long) {

    }
}
