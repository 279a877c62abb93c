/*
 * Shows the cache size and empties the cache on request. calculateCacheSize stores the size in the
 * companion's cacheSize, adding up the internal cache folder and the external one when present.
 * The screen shows the stored value and refreshes it after clearing on a worker thread.
 */
package com.tormelin.setting

import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.common.ToastUtil
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.net.utils.ExecutorUtil
import java.io.File

/** The app's cache: its size, and a button that empties it. */
class ClearCacheActivity : BaseActivity() {

    companion object {
        /** Bytes in the cache folders at the last calculateCacheSize. */
        @JvmStatic
        @Volatile
        var cacheSize = 0L

        /** Adds up the cache folders (blocking); then runs onDone, if any. */
        @JvmStatic
        fun calculateCacheSize(context: Context?, onDone: Runnable?) {
            // A null context falls back to the app context.
            cacheSize = cacheDirs(context ?: ApplicationInit.appContext).sumOf { sizeOf(it) }
            onDone?.run()
        }

        private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

        /**
         * Works recursively: a folder counts everything it holds. For example, files of 100 and
         * 200 bytes plus a subfolder holding 50 give 350. An unreadable folder counts as 0.
         */
        private fun sizeOf(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()
    }

    private lateinit var sizeView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_clear_cache)
        sizeView = requireViewById(R.id.cache_size)
        requireViewById<View>(R.id.clear_cache_button).setOnClickListener { clearCache() }
        showSize()
    }

    private fun showSize() {
        sizeView.text = Formatter.formatFileSize(this, cacheSize)
    }

    private fun clearCache() {
        showWaiting(0)
        ExecutorUtil.getExecutor().execute {
            // Deletes what each cache folder holds but keeps the folders. The size is then
            // recounted on the same worker thread before the main thread updates the screen.
            cacheDirs(this).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
            calculateCacheSize(this, null)
            runOnUiThread {
                hideWaiting()
                showSize()
                ToastUtil.showToast(R.string.tv_cache_cleared)
            }
        }
    }
}
