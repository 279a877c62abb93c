/*
 * Routes task events from the welfare page's item views to the activity and its view model:
 * claims, reward ads, sign-in rewards, refreshes, tracking and expanding folded lists. Game-task,
 * task and watch-video taps must pass Utils.isClickAllowed(v.id, 800) first. A task with no
 * btnNdaction and status 1 is claimed through the view model. A task that has an action is run
 * through the activity or a reward ad and then reported as completeTaskClick. Refreshes go through
 * a weak reference to the owner, while the other callbacks use the activity field directly.
 */
package com.tormelin.welfare

import android.view.View
import com.tormelin.R
import com.tormelin.analytics.SensorsPayload
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.bookread.text.advertise.AdCountdownHelper
import com.tormelin.mainutil.tutil.Utils
import com.tormelin.netprotocol.data.GameTaskInfoVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.netprotocol.data.WelfareFullSignRewardInfoVo
import com.tormelin.netprotocol.data.WelfareSignGetRewardDataVo
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.adapter.WelfareItem
import com.tormelin.welfare.dialog.BrowseTaskInfo
import com.tormelin.welfare.dialog.BrowseThirdPageTipDialog
import java.lang.ref.WeakReference
import com.tormelin.common.ToastUtil

class TaskActionListener(private val owner: WelfareActivity, private val activity: WelfareActivity) :
        WelfareTaskCallback {

        companion object {
            fun forwardTaskClick(activity: WelfareActivity, v: View, vo: TaskVo) {
                doTaskClick(activity, v, vo)
            }

            private fun doTaskClick(activity: WelfareActivity, v: View, vo: TaskVo) {
                activity.handleTaskClick(v, vo)
            }
        }

        /**
         * 页面的弱引用，用于刷新数据
         */
        val activityRef: WeakReference<WelfareActivity> = WeakReference(owner)

        override fun onSignRewards(v: View, list: ArrayList<WelfareSignRewardInfoVo>?) {
            val holder = activity.signRewardHolder ?: return
            // Only rewards with rType 0 reach the holder, and a null list is passed on as null.
            val taskRewards = list?.filterTo(ArrayList(), {
                it.rType == 0
            })
            holder.bindRewards(v, taskRewards)
        }

        override fun onGameTaskClick(v: View, vo: TaskVo?, childVo: GameTaskInfoVo) {
            if (!Utils.isClickAllowed(v.id, 800)) return
            if (null == vo) return

            val itemActionValid = !childVo.btnNdaction.isNullOrEmpty()
            // An empty or null btnNdaction counts as no action. No action with status 1 claims the
            // game task, while no action with any other status does nothing.
            if (!itemActionValid && (childVo.taskStatus == 1)) {
                // 任务领取
                activity.viewModel.onGameTaskClick(vo, childVo)
                return
            }
            if (itemActionValid) {
                activity.viewModel.showRewardAd(v, childVo.btnNdaction, null)
                TrackHelper.track(
                    v,
                    "completeTaskClick",
                    TrackElement.COMPLETE_TASK.id,
                    vo.sensorsData,
                    null
                )
            }
        }

        override fun onSignGetReward(vo: WelfareSignGetRewardDataVo?) {
            activity.viewModel.postSignGetReward(vo)
        }

        override fun onTaskClick(v: View, vo: TaskVo) {
            // 状态为2时不响应点击
            if (vo.taskStatus == 2) {
                return
            }
            if (!Utils.isClickAllowed(v.id, 800)) return

            val itemActionValid = !vo.btnNdaction.isNullOrEmpty()

            // Claiming takes priority: with no action and status 1, the view model handles the tap
            // and none of the watch checks below run.
            if (!itemActionValid && (vo.taskStatus == 1)) {
                activity.viewModel.onTaskClick(vo)
                return
            }

            // 观看视频的任务增加倒计时拦截
            val isWatchStyle = (vo.taskStyleType == 6 || vo.taskStyleType == 7)
            // Watch tasks, style 6 or 7, are blocked either by their own countDown or by the
            // global ad countdown, and both show the same toast.
            if (isWatchStyle && vo.countDown > 0) {
                ToastUtil.showToast(R.string.watch_freezing_toast)
                return
            }

            if (isWatchStyle &&
                AdCountdownHelper.getAdCountDown().remaining() > 0
            ) {
                ToastUtil.showToast(R.string.watch_freezing_toast)
                return
            }

            // With no action and a status other than 1, the tap ends here without a call or a
            // report.
            if (itemActionValid) {
                // Third-page browse tasks first show a tip dialog, and the task click runs only
                // from its callback. The completion report below is still sent right away.
                if (vo.isBrowseThirdPageTask()) {
                    BrowseThirdPageTipDialog.show(
                        owner,
                        BrowseTaskInfo.newTaskInfo(vo)
                    ) {
                        doTaskClick(activity, v, vo)
                    }
                } else {
                    activity.handleTaskClick(v, vo)
                }

                // 完成任务上报
                TrackHelper.track(
                    v,
                    "completeTaskClick",
                    TrackElement.COMPLETE_TASK.id,
                    vo.sensorsData,
                    null
                )
            }
        }

        /**
         * Going through activityRef means a collected page is skipped instead of refreshed.
         */
        override fun onRefresh() {
            // 刷新数据
            activityRef.get()?.viewModel?.loadPageData(true)
        }

        override fun onWatchVideo(v: View, ndaction: String) {
            if (!Utils.isClickAllowed(v.id, 800)) return

            activity.viewModel.showRewardAd(v, ndaction)
        }

        /**
         * vo is ignored, and the whole page reloads the same way as in onRefresh.
         */
        override fun onTaskRefresh(vo: TaskVo?) {
            // 刷新数据
            activityRef.get()?.viewModel?.loadPageData(true)
        }

        override fun onTaskAction(v: View, vo: String, oid: Int, tpl: Int) {
            val viewModel = activity.viewModel
            viewModel.handleTaskAction(v, vo, oid, tpl)
        }

        override fun onFullSignReward(taskRewardVo: WelfareFullSignRewardInfoVo?) {
            // A null reward is dropped without posting anything.
            taskRewardVo ?: return
            activity.viewModel.postFullSignReward(taskRewardVo)
        }

        override fun onRequestRewardPop() {
            activity.viewModel.requestRewardPop()
        }

        override fun onNdActionTrack(anchor: View, pageKey: String?, payload: SensorsPayload?) {
            // Nothing is tracked without a page key. This report passes true, while the tab and
            // show-more reports pass false.
            pageKey ?: return

            TrackHelper.trackElement(
                anchor,
                pageKey,
                activity.getPageHeaderSensorData(),
                true,
                payload
            )
        }

        override fun onShowMore(v: View, item: WelfareItem?) {
            val payload = SensorsPayload.Builder().payload
            payload.title = "展示更多"
            // The show-more tap is reported before any checks, so it is tracked even when the item
            // cannot be expanded.
            TrackHelper.trackElement(
                v,
                TrackElement.SHOW_MORE.id,
                activity.getPageHeaderSensorData(),
                false,
                payload,
            )
            item ?: return
            val children = item.children ?: return
            val adapter = activity.adapter ?: return
            val all = adapter.items
            // The folded item is replaced in place by its children. For example, an item at index
            // 4 with three children then fills indices 4 to 6, and every later item shifts by two.
            val index = all.indexOf(item)
            all.removeAt(index)
            all.addAll(index, children)
            // notifyDataSetChanged rebinds every row instead of reporting the changed range.
            adapter.notifyDataSetChanged()
            activity.viewModel.tasksLimited = true
        }

        override fun onTaskItemClick(v: View, item: BrowseData?) {
            activity.onTaskItemClick(item, v)
        }
    }
