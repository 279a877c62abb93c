/*
 * Checks the two fields, then sends them on the same request code as the automatic login. On
 * success it converts the answer with AutoLoginHandle.toSessionInfo, so the chosen account
 * replaces the current session the same way an automatic login would. A waiting view covers the
 * screen while the request runs.
 */
package com.tormelin.zone.sessionmanage.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.tormelin.R
import com.tormelin.common.ToastUtil
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.zone.sessionmanage.SessionManage
import com.tormelin.zone.sessionmanage.action.AutoLoginHandle

/**
 * Sign in to another account: account and password go with the user-info request (1001); the
 * user the server answers becomes the session, and the screen returns RESULT_OK with "userId".
 */
class SwitchAccountActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_switch_account)
        val account = requireViewById<EditText>(R.id.switch_account_input)
        val password = requireViewById<EditText>(R.id.switch_password_input)
        requireViewById<View>(R.id.switch_sign_in).setOnClickListener {
            // An account of only spaces is rejected, but a password is rejected only when empty. A
            // password of spaces is therefore sent as typed, while the account is trimmed.
            if (account.text.isBlank() || password.text.isEmpty()) {
                ToastUtil.showToast(R.string.sign_in_empty)
                return@setOnClickListener
            }
            signIn(account.text.toString().trim(), password.text.toString())
        }
    }

    private fun signIn(account: String, password: String) {
        // Each callback path calls hideWaiting, so the waiting view comes down whether the server
        // answers or the request fails.
        showWaiting(0)
        val builder = HttpHelper.instance.newBuilder<ProtocolData.GetUserInfoResponse>()
        builder.responseClass = ProtocolData.GetUserInfoResponse::class.java
        builder.requestCode = AutoLoginHandle.PROTOCOL_USER_INFO
        builder.setNetWriter(NetWriter().append("Account", account).append("Password", password))
        builder.callback = object : HttpCallback<ProtocolData.GetUserInfoResponse>(0) {
            override fun onPulled(data: ProtocolData.GetUserInfoResponse) {
                hideWaiting()
                // Any result other than 10000 shows the server's errMsg and keeps the screen open
                // for another try, with the current session untouched.
                if (data.resultState != 10000) {
                    ToastUtil.showToast(data.errMsg)
                    return
                }
                SessionManage.save(AutoLoginHandle.toSessionInfo(data))
                // The extra is the numeric user id from the answer.
                setResult(Activity.RESULT_OK, Intent().putExtra("userId", data.userId))
                finish()
            }

            override fun onError(code: Int, error: Throwable?) {
                // A failed request shows nothing more; the screen stays open.
                hideWaiting()
            }
        }
        builder.request()
    }
}
