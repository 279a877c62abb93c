package com.tormelin.extend

import java.io.File

/** Reads a reply that HttpHelper saved (Builder.savePath) back into its response class. */
class HttpCacheHelper {
    class Builder<T>(@Suppress("UNUSED_PARAMETER") unused: Int) {
        @JvmField var responseClass: Class<*>? = null
        @JvmField var cachePath: String? = null

        fun setResponseClass(cls: Class<*>): Builder<T> = apply { responseClass = cls }

        /** The saved response, or null when there is none or it cannot be read. Blocking. */
        @Suppress("UNCHECKED_CAST")
        fun load(): T? {
            val file = File(cachePath ?: return null)
            return try {
                if (file.isFile) HttpHelper.parse(file.readText(), responseClass) as T else null
            } catch (e: Exception) {
                null
            }
        }
    }
}
