package com.tormelin.net.utils

import java.io.File

object FileUtil {
    /** Makes the parent folders of [path]; with [overwrite] an existing file there is deleted. */
    @JvmStatic
    fun prepareFile(path: String?, overwrite: Boolean) {
        val file = File(path ?: return)
        file.parentFile?.mkdirs()
        if (overwrite && file.exists()) {
            file.delete()
        }
    }
}
