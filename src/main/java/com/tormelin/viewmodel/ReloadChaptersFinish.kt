/*
 * Called on Dispatchers.Main by reloadChapters; a null listener is skipped.
 */
package com.tormelin.viewmodel

import com.tormelin.zone.novelzone.ChapterDownloadUtil

suspend fun reloadChaptersFinish(listener: ChapterDownloadUtil.Listener?) {
    listener?.onFinish()
}
