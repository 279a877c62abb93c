/*
 * Checks reachability by opening a TCP connection, with a five-second timeout, to the host:port
 * from NetInit.getProbeAddress(). The result goes into a volatile flag that isNetworkAvailable
 * reads. The flag starts true, so it reports available until the first probe finishes.
 */
package com.tormelin.net.utils

import androidx.annotation.WorkerThread
import com.tormelin.net.app.NetInit
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

object SocketNetMonitor {

    // 最近一次 socket 探测得到的网络可用状态
    @Volatile
    private var networkAvailable: Boolean = true

    @Volatile
    private var probing: Boolean = false

    val isNetworkAvailable: Boolean
        get() = networkAvailable

    // The probe address is a setting: NetInit.getProbeAddress(), "host:port".
    private val dnsHost get() = NetInit.getProbeAddress().substringBeforeLast(':')
    private val dnsPort get() = NetInit.getProbeAddress().substringAfterLast(':').toInt()
    private const val timeoutMillis = 5_000

    // 通过socket手动探测网络状态
    @WorkerThread
    fun refreshNetworkState() {
        if (probing) {
            return
        }
        probing = true
        val socket = Socket()
        try {
            // Any failure is caught below and leaves the socket unconnected, including an
            // unresolvable host or a non-numeric port in the setting.
            socket.connect(InetSocketAddress(dnsAddress, dnsPort), timeoutMillis)
            socket.close()
        } catch (e: Throwable) {
        }
        // isConnected stays true after close(), so a successful connect still reads true here.
        networkAvailable = socket.isConnected
        probing = false
    }

    private val dnsAddress: InetAddress
        get() = InetAddress.getByName(dnsHost)
}
