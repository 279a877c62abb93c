/*
 * Bridges callbacks from the left floating view to the activity's view model and its other float
 * holders. A task tap with status 1 goes to onSuspensionTaskClick; any other status starts the
 * watch flow with the task's btnNdaction. Showing a task pairs it with activity.waitClaimTask for
 * the bottom holder. Closing can hide the right float, depending on the bottom holder's state.
 */
package com.tormelin.welfare

import android.view.View
import com.tormelin.netprotocol.data.SuspensionTaskVo
import com.tormelin.welfare.holder.BottomFloatTaskHolder
import com.tormelin.welfare.holder.LeftFloatViewHolder

class FloatViewListener(private val activity: WelfareActivity) : LeftFloatViewHolder.Callback {
        override fun onRefresh() {
            activity.viewModel.loadPageData(true)
        }

        override fun onTaskClick(v: View, taskData: SuspensionTaskVo) {
            val viewModel = activity.viewModel
            // Only status 1 reaches onSuspensionTaskClick; every other value takes the watch-video
            // path.
            if (taskData.taskStatus == 1) {
                viewModel.onSuspensionTaskClick(taskData)
            } else { // 其余状态走去观看的逻辑
                viewModel.onWatchVideoClick(v, taskData.btnNdaction)
            }
        }

        override fun onTaskShow(singleTaskInfo: SuspensionTaskVo?) {
            // Nothing happens while the bottom holder is unset; a null singleTaskInfo is still
            // passed inside the pair.
            val bottomHolder = activity.bottomFloatHolder ?: return
            bottomHolder.show(BottomFloatTaskHolder.TaskPair(singleTaskInfo, activity.waitClaimTask))
        }

        override fun onTaskClose() {
            val bottomHolder = activity.bottomFloatHolder ?: return
            val rightFloatHolder = activity.rightFloatHolder ?: return
            // Both holders must exist, and the right float is hidden only when a task waits for
            // claiming and the bottom holder is not showing.
            if (activity.waitClaimTask != null && !bottomHolder.showing) {
                rightFloatHolder.hide()
            }
        }

        override fun onFloatRefresh() {
            activity.refreshFloatViews()
        }
    }
