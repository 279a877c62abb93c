package com.tormelin.setting.qaconfig

import java.net.URI

/** The QA environment in force: its host map sends requests for a host to another. */
object QAConfigHelp {
    /** Host to "host[:port]" of the chosen environment (its hostList "from_to"); empty: none chosen. */
    @JvmStatic
    @Volatile
    var hostMap: Map<String, String> = emptyMap()

    /** The URL with its host (and port) replaced when the chosen environment maps that host. */
    @JvmStatic
    fun convertUrl(url: String): String {
        val map = hostMap
        if (map.isEmpty()) return url
        val uri = try { URI(url) } catch (e: Exception) { return url }
        val to = uri.host?.let { map[it] } ?: return url
        return url.replaceFirst(uri.rawAuthority, to)
    }
}
