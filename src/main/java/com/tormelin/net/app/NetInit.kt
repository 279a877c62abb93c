package com.tormelin.net.app

import android.content.Context
import android.content.pm.ApplicationInfo
import com.tormelin.R
import okhttp3.Cache
import java.io.File

/**
 * The network settings. The server's base URL is the system property [SERVER_URL_PROPERTY] when
 * set, else the string resource server_url; the address SocketNetMonitor probes is the property
 * [PROBE_ADDRESS_PROPERTY] ("host:port"), else the resource probe_address. Both default to this
 * machine. [init] gives the application context the resources are read from.
 */
object NetInit {
    const val SERVER_URL_PROPERTY = "tormelin.server.url"
    const val PROBE_ADDRESS_PROPERTY = "tormelin.probe.address"

    private val configuration = HashMap<ConfigKeys, Any>()

    @Volatile
    private var context: Context? = null

    /** Called once by the application; also sets up the shared client's HTTP cache. */
    @JvmStatic
    fun init(context: Context) {
        val app = context.applicationContext ?: context
        this.context = app
        configure(ConfigKeys.CACHE, Cache(File(app.cacheDir, "net_cache"), 10L * 1024 * 1024))
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun configure(key: ConfigKeys, value: Any) {
        synchronized(configuration) { configuration[key] = value }
    }

    /** The value set for [key], or null when none was set. */
    @JvmStatic
    fun getConfiguration(key: ConfigKeys): Any? = synchronized(configuration) { configuration[key] }

    @JvmStatic
    fun getBaseUrl(): String {
        val url = System.getProperty(SERVER_URL_PROPERTY) ?: requireContext().getString(R.string.server_url)
        return if (url.endsWith("/")) url else "$url/"
    }

    @JvmStatic
    fun getProbeAddress(): String =
        System.getProperty(PROBE_ADDRESS_PROPERTY) ?: requireContext().getString(R.string.probe_address)

    /** A debuggable build logs request bodies. */
    @JvmStatic
    fun isDebug(): Boolean {
        val ctx = context ?: return false
        return ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /** Throws when neither [init] nor the server URL property has set the network up. */
    @JvmStatic
    fun checkInit() {
        if (context == null && System.getProperty(SERVER_URL_PROPERTY) == null) {
            throw IllegalStateException("NetInit.init(context) has not been called")
        }
    }

    private fun requireContext(): Context {
        checkInit()
        return context ?: throw IllegalStateException("NetInit.init(context) has not been called")
    }
}
