package com.tormelin.mainutil

import com.tormelin.netprotocol.ProtocolData

/** A screen following the user's info (registered with UserInfoNotifier). */
interface ActivityCallback {
    fun onGetUserInfo(response: ProtocolData.GetUserInfoResponse?)
    fun onError()
    fun onAccountChanged()
    /** The screen should go back to its top the next time it is shown. */
    fun markRefreshPending()
}
