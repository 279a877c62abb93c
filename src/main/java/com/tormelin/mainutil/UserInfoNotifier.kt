package com.tormelin.mainutil

import com.tormelin.netprotocol.ProtocolData
import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered screens about fresh user info (and failures to get it). */
object UserInfoNotifier {
    /** A screen following the user's info. */
    interface Callback {
        fun onGetUserInfo(response: ProtocolData.GetUserInfoResponse?)
        fun onError()
        fun onAccountChanged()
        /** The screen should go back to its top the next time it is shown. */
        fun markRefreshPending()
    }

    private val callbacks = CopyOnWriteArrayList<Callback>()

    @JvmStatic
    fun register(callback: Callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @JvmStatic
    fun unregister(callback: Callback) {
        callbacks.remove(callback)
    }

    /** A user-info reply: a successful one goes to every screen, a missing or failed one is an error. */
    @JvmStatic
    fun notifyUserInfo(response: ProtocolData.GetUserInfoResponse?) {
        callbacks.forEach {
            if (response != null && response.resultState == 10000) it.onGetUserInfo(response) else it.onError()
        }
    }

    @JvmStatic
    fun notifyAccountChanged() {
        callbacks.forEach {
            it.onAccountChanged()
            it.markRefreshPending()
        }
    }
}
