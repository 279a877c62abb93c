package com.tormelin.shennong.config

import com.tormelin.storage.KVFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The ANR hooker's switches and thresholds: integers by key, 0 when unset. No protocol of the app
 * fetches them, so they are kept on the device in the KV store "sn_server_config" and arrive
 * through save(). isConfigLoaded is true once a config has been saved.
 */
object SnServerConfig {
    private const val STORE = "sn_server_config"
    private const val KEY_LOADED = "sn_config_loaded"
    private val listeners = CopyOnWriteArrayList<IMatrixConfigListener>()

    val isConfigLoaded: Boolean
        get() = KVFactory.getByName(STORE).getBoolean(KEY_LOADED, false)

    fun getInt(key: String): Int = KVFactory.getByName(STORE).getInt(key, 0)

    fun addListener(listener: IMatrixConfigListener) {
        listeners.addIfAbsent(listener)
    }

    /** Stores the values given, then tells the listeners: onLoaded the first time, else onChanged. */
    @JvmStatic
    fun save(values: Map<String, Int>) {
        val store = KVFactory.getByName(STORE)
        val first = !isConfigLoaded
        for ((key, value) in values) {
            store.putInt(key, value)
        }
        store.putBoolean(KEY_LOADED, true)
        for (listener in listeners) {
            if (first) listener.onLoaded() else listener.onChanged()
        }
    }
}
