package com.tormelin.mainutil

import com.tormelin.home.callback.AutoLoginCallBack
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.zone.sessionmanage.SessionManage
import com.tormelin.zone.sessionmanage.UserSessionInfo
import com.tormelin.zone.sessionmanage.action.AutoLoginHandle

/** The session's user, as last saved, and its refresh from the server. */
object SessionUtils {
    @JvmStatic
    fun getUserInfo(): UserSessionInfo? = SessionManage.sessionInfo

    /** Asks the server for the user again (saving it as the session) and tells UserInfoNotifier. */
    @JvmStatic
    fun refreshUserInfo() {
        AutoLoginHandle.INSTANCE.autoLogin(null, true, false, object : AutoLoginCallBack(0) {
            override fun onUserInfo(response: ProtocolData.GetUserInfoResponse?) {
                UserInfoNotifier.notifyUserInfo(response)
            }

            override fun onFinished() {}
        })
    }
}
