/*
 * Checks the network in two ways: whether the device reports a connection, read once at creation,
 * and whether the server answers a user-info request. The server line shows a running text until
 * the request's callback replaces it with success or the error code.
 */
package com.tormelin.setting

import android.os.Bundle
import android.widget.TextView
import com.tormelin.R
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.net.utils.NetUtil
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.zone.sessionmanage.action.AutoLoginHandle

/** Network check: whether the device is online, and whether the server answers. */
class NetCheckActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_net_check)
        val network = requireViewById<TextView>(R.id.net_check_network)
        val server = requireViewById<TextView>(R.id.net_check_server)
        // This reflects only the device's own state; the server line below tests whether the
        // server can be reached.
        network.setText(if (NetUtil.isNetworkAvailable()) R.string.net_check_online else R.string.net_check_offline)
        server.setText(R.string.net_check_running)
        val builder = HttpHelper.instance.newBuilder<ProtocolData.GetUserInfoResponse>()
        builder.responseClass = ProtocolData.GetUserInfoResponse::class.java
        builder.requestCode = AutoLoginHandle.PROTOCOL_USER_INFO
        builder.url = NetWriter().url(AutoLoginHandle.PROTOCOL_USER_INFO)
        builder.silent = true
        builder.callback = object : HttpCallback<ProtocolData.GetUserInfoResponse>(0) {
            override fun onPulled(data: ProtocolData.GetUserInfoResponse) {
                // Any parsed response counts as a working server, and its data is not read.
                server.setText(R.string.net_check_server_ok)
            }

            override fun onError(code: Int, error: Throwable?) {
                // The failure text is filled in with the error code.
                server.text = getString(R.string.net_check_server_failed, code)
            }
        }
        builder.request()
    }
}
