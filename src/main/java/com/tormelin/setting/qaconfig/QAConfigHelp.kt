package com.tormelin.setting.qaconfig

import com.alibaba.fastjson.JSON
import com.tormelin.setting.qaconfig.data.QASelConfigBean
import com.tormelin.storage.KVFactory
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

    private const val STORE = "qa_config"
    private const val KEY_SELECTION = "selection"

    /** The environment and switches saved from the QA config dialog; null when none was saved. */
    @JvmStatic
    fun getSelConfig(): QASelConfigBean? {
        val saved = KVFactory.getByName(STORE).getString(KEY_SELECTION, null) ?: return null
        return try { JSON.parseObject(saved, QASelConfigBean::class.java) } catch (e: Exception) { null }
    }

    /** Saves the dialog's choice and puts its host map in force. */
    @JvmStatic
    fun saveSelConfig(config: QASelConfigBean) {
        KVFactory.getByName(STORE).putString(KEY_SELECTION, JSON.toJSONString(config))
        hostMap = config.qaLocalConfigBean?.hostMap ?: emptyMap()
    }
}
