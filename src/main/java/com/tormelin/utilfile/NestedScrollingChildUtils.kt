/*
 * Walks a view tree depth-first and turns off nested scrolling on every NestedScrollingChild,
 * children before their parent. For an AppCompatActivity the walk runs on Dispatchers.Default
 * inside the activity's lifecycle scope, hopping to Main only for each setter; otherwise it runs
 * synchronously on the caller's thread.
 */
package com.tormelin.utilfile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.NestedScrollingChild
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NestedScrollingChildUtils {

    /**
     * AppCompatActivity 时在子线程遍历视图树，在主线程关闭嵌套滑动；其余情况同步遍历
     */
    fun disableNestedScrolling(act: Context, view: View?) {
        if (act is AppCompatActivity) {
            // The lifecycle scope cancels the walk when the activity is destroyed.
            act.lifecycle.coroutineScope.launch(
                Dispatchers.Default
            ) {
                disableNestedScrollingInCoroutine(this, view)
            }
        } else {
            disableNestedScrollingRecursively(view)
        }
    }

    private suspend fun disableNestedScrollingInCoroutine(
        scope: CoroutineScope,
        view: View?
    ) {
        // Checked at every node, so cancellation stops the descent partway through the tree.
        if (!scope.isActive) return
        // An exception is swallowed here per node, so the parent's loop moves on to the next
        // sibling.
        runCatching {
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    disableNestedScrollingInCoroutine(scope, child)
                }
            }

            // The enable flag is set on the main thread.
            if (view is NestedScrollingChild) withContext(Dispatchers.Main) {
                (view as NestedScrollingChild).setNestedScrollingEnabled(false)
            }
        }
    }

    /**
     * A null view matches neither branch and does nothing.
     */
    fun disableNestedScrollingRecursively(view: View?) {
        runCatching {
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    disableNestedScrollingRecursively(child)
                }
            }

            if (view is NestedScrollingChild) {
                (view as NestedScrollingChild).setNestedScrollingEnabled(false)
            }
        }
    }
}
