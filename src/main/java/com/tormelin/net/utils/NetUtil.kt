package com.tormelin.net.utils

import android.content.Context
import android.net.ConnectivityManager
import com.tormelin.net.app.NetInit

object NetUtil {
    /**
     * False when the system reports no connected network; otherwise the result of the latest
     * SocketNetMonitor probe, and a new probe is started in the background.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = NetInit.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (manager != null && manager.activeNetworkInfo?.isConnected != true) {
            return false
        }
        ExecutorUtil.getExecutor().execute { SocketNetMonitor.refreshNetworkState() }
        return SocketNetMonitor.isNetworkAvailable
    }
}
