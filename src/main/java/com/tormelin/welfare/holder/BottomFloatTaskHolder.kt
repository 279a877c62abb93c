/*
 * Drives a floating task bar inflated lazily from a ViewStub, picking which of a current and next
 * task to display and binding its text, icon, button or countdown. Assigning taskPair rebinds the
 * view, so show() wires listeners on first inflation before assigning the pair and making the root
 * visible. A close click records dismissTime, which tryAutoShow later compares with the task's
 * showInterval to reopen the bar. The shared flags showing and task, plus the stub having no
 * parent after inflation, decide whether visibility calls act at all. An ending countdown or a
 * delayed coroutine asks the view model to reload page data.
 */
package com.tormelin.welfare.holder

import android.graphics.Color
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.viewModelScope
import com.tormelin.R
import com.tormelin.common.ToastUtil
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.databinding.WelfareBottomFloatLayoutBinding
import com.tormelin.netprotocol.data.SuspensionTaskVo
import com.tormelin.welfare.viewmodel.WelfareViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.tormelin.ApplicationInit
import com.tormelin.analytics.ExposureTracker
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.frame.FrameConst
import com.tormelin.frame.Utils
import com.tormelin.resources.ResourceUtils

class BottomFloatTaskHolder(
    val viewStub: ViewStub,
    private val viewModel: WelfareViewModel,
    private val dismissListener: DismissListener
) {

    /**
     * Callbacks for the host: onShown after show() makes the bar visible,
     * onVisibilityChanged(false) when the bar is hidden for empty data or by applyVisibility, and
     * onVisibilityChanged(true) when the user closes it.
     */
    interface DismissListener {
        fun onShown()
        fun onVisibilityChanged(isVisible: Boolean)
    }

    /**
     * Either task may be null; both null counts as empty and hides the bar through hideIfEmpty.
     */
    class TaskPair(
        val currentTask: SuspensionTaskVo?,
        val nextTask: SuspensionTaskVo?
    )

    /**
     * First access inflates the stub, after which the stub has no parent; hideIfEmpty and
     * bindListeners check the parent before touching binding for that reason.
     */
    val binding by lazy { WelfareBottomFloatLayoutBinding.bind(viewStub.inflate()) }
    /**
     * Holds the delayed reload coroutine; bindData cancels it before rebinding, and hide() cancels
     * it too.
     */
    var job: Job? = null
    /**
     * Every assignment rebinds the view through bindData, including assigning the same pair again.
     */
    var taskPair: TaskPair? = null
        set(value) {
            field = value
            bindData()
        }
    /**
     * Epoch milliseconds of the last close click; 0 means no pending auto-show, and tryAutoShow
     * resets it to 0 when it reopens the bar.
     */
    var dismissTime = 0L
    var showing = false
    /**
     * The task actually on screen, as chosen by selectTask; cleared by reset and hideIfEmpty.
     */
    private var task: SuspensionTaskVo? = null

    private val normalBackground = R.drawable.bg_fb5a9c_13
    private val completedBackground = R.drawable.bg_ff943b_13

    fun show(pair: TaskPair?) {
        if (hideIfEmpty(pair)) return

        showing = true

        // Must run before taskPair is set: it only wires listeners while the stub is still
        // uninflated, and the bindData triggered next would inflate it first.
        bindListeners()

        taskPair = pair

        binding.root.visibility = View.VISIBLE
        dismissListener.onShown()
    }

    fun tryAutoShow() {
        if (!isDetached()) return
        if (showing) return
        val pair = taskPair ?: return
        if (dismissTime <= 0) return

        // Seconds since dismissal, compared with showInterval (default 10): closed 12 s ago with
        // no interval gives 12 > 10, so the bar reopens if no countdown is still running.
        val delay = (System.currentTimeMillis() - dismissTime) / 1000
        val selectedTask = task ?: selectTask(pair)
        val interval = selectedTask?.showInterval ?: 10

        if (delay > interval && (selectedTask?.countEndTime ?: 0L) < System.currentTimeMillis()) {
            dismissTime = 0L
            show(pair)
        }
    }

    fun trackElement(elementName: String, isExposure: Boolean) {
        val t = task ?: return
        TrackHelper.trackElement(
            binding.root,
            elementName,
            t.sensorsData,
            isExposure,
            null
        )
    }

    fun reset() {
        showing = false
        task = null
    }

    fun bindData() {
        job?.cancel()
        if (hideIfEmpty(taskPair)) return

        val pair = taskPair ?: return

        val t = selectTask(pair)
        this.task = t
        if (t == null) return

        // A reload is scheduled only when the current task is unfinished, still counting down and
        // a next task exists, so the page refreshes once that countdown passes.
        if (pair.currentTask?.taskStatus != 1 &&
            pair.currentTask?.countEndTime ?: 0L > System.currentTimeMillis() &&
            pair.nextTask != null
        ) {
            job = viewModel.viewModelScope.launch {
                val current = pair.currentTask ?: return@launch
                val countDown = current.countDown
                if (countDown <= 0) return@launch

                // One extra second past countDown, e.g. countDown 5 waits 6000 ms, so the reload
                // lands after the countdown has ended; it is skipped if the bar is not on screen.
                val delayTime = (countDown + 1) * 1000L
                delay(delayTime)

                if (binding.root.isShown) {
                    viewModel.loadPageData(true)
                }
            }
        }

        binding.title.text = ViewStyleUtils.highlightText(
            binding.root.context,
            t.text,
            Color.parseColor("#fb5a9c"),
            false,
            false,
            0
        )

        val params = binding.icon.layoutParams
        // The next task gets a 28 dp icon, the current task 21 dp.
        if (t == pair.nextTask) {
            val dp28 = Utils.dpToPx(28f)
            val dp28h = Utils.dpToPx(ApplicationInit.appContext, 28f)
            params.width = dp28
            params.height = dp28h
        } else {
            val dp21 = Utils.dpToPx(21f)
            val dp21h = Utils.dpToPx(ApplicationInit.appContext, 21f)
            params.width = dp21
            params.height = dp21h
        }

        val pullover = DrawablePulloverFactory.createDrawablePullover()
        pullover.pullForImageView(t.icon, binding.icon)

        // INVISIBLE keeps the button's space while the countdown, started with the remaining
        // milliseconds, sits in its place.
        if (t.countEndTime > System.currentTimeMillis()) {
            binding.taskButton.visibility = View.INVISIBLE
            binding.countdownLayout.visibility = View.VISIBLE
            binding.countdown.start(t.countEndTime - System.currentTimeMillis())
        } else {
            binding.taskButton.visibility = View.VISIBLE
            binding.countdownLayout.visibility = View.GONE
        }

        // taskStatus 1 marks a completed task here, the same value selectTask and onContentClick
        // test.
        val background = if (t.taskStatus == 1) completedBackground else normalBackground
        binding.taskButton.background = ResourceUtils.getDrawable(background)
        binding.taskButton.text = t.btnText

        val trackName = if (t == pair.nextTask) {
            TrackElement.BOTTOM_FLOAT_NEXT_TASK.id
        } else {
            TrackElement.BOTTOM_FLOAT_TASK.id
        }
        // report exposure after a short delay
        FrameConst.postDelayed({ trackExposure(trackName) }, 300)
    }

    /**
     * Prefers the next task while the current one is missing or unfinished with its countdown
     * still running, falling back to current. For example, a current task with status 0 that ends
     * in the future, plus a next task, returns next. Returns null only when both are null.
     */
    fun selectTask(pair: TaskPair): SuspensionTaskVo? {
        val current = pair.currentTask
        return if (current == null || (current.taskStatus != 1 && current.countEndTime > System.currentTimeMillis())) {
            pair.nextTask ?: current
        } else {
            current
        }
    }

    /**
     * Returns true for a null or all-empty pair after clearing state; the view is hidden only if
     * the stub was already inflated, so an empty pair never inflates it.
     */
    fun hideIfEmpty(pair: TaskPair?): Boolean {
        if (pair == null || (pair.currentTask == null && pair.nextTask == null)) {
            showing = false
            task = null
            if (viewStub.parent == null) {
                binding.root.visibility = View.GONE
                binding.countdown.reset()
                dismissListener.onVisibilityChanged(false)
            }
            return true
        }
        return false
    }

    fun bindListeners() {
        // A parent means the stub is not yet inflated; the binding access below inflates it, so
        // backgrounds and listeners are set up once.
        if (viewStub.parent != null) {
            binding.root.setBackgroundResource(R.drawable.bg_bf000000_8)
            binding.countdownLayout.setBackgroundResource(R.drawable.bg_f2f2f2_16)

            binding.close.setOnClickListener { onDismissClick(it) }
            binding.root.setOnClickListener { onContentClick(it) }
            binding.countdown.setOnCountdownEndListener { onCountdownEnd(it) }
            binding.countdownLayout.setOnClickListener { ToastUtil.showToast(R.string.watch_freezing_toast) }
            showing = true
        }
    }

    private fun onDismissClick(view: View) {
        showing = false
        binding.root.visibility = View.GONE
        binding.countdown.reset()
        dismissTime = System.currentTimeMillis()
        dismissListener.onVisibilityChanged(true)
    }

    private fun onContentClick(view: View) {
        val pair = taskPair ?: return
        val t = task ?: return

        // A completed task goes to onSuspensionTaskClick; an unfinished one acts only after its
        // countdown has ended, and while the countdown runs a content click does nothing here.
        if (t.taskStatus == 1) {
            if (t == pair.nextTask) {
                trackElement(TrackElement.BOTTOM_FLOAT_NEXT_TASK.id, false)
            }
            viewModel.onSuspensionTaskClick(t)
        } else if (t.countEndTime < System.currentTimeMillis()) {
            TrackHelper.track(binding.root, "completeTaskClick", TrackElement.BOTTOM_FLOAT_TASK.id, t.sensorsData, null)
            viewModel.onWatchVideoClick(view, t.btnNdaction ?: "")
        }
    }

    fun trackExposure(internalName: String) {
        val t = task ?: return
        ExposureTracker.reportExposure(binding.root, t.btnNdaction)
        trackElement(internalName, true)
    }

    private fun onCountdownEnd(view: View) {
        viewModel.loadPageData(true)
    }

    fun updateVisibility(isBottomVisible: Boolean) {
        // Acts only once inflated and while showing, so a closed or empty bar is not brought back
        // by scrolling.
        if (!isDetached()) return
        if (!showing) return

        applyVisibility(isBottomVisible)
    }

    fun applyVisibility(isBottomVisible: Boolean) {
        if (isBottomVisible) {
            binding.root.visibility = View.VISIBLE
        } else {
            dismissListener.onVisibilityChanged(false)
            binding.root.visibility = View.GONE
        }
    }

    /**
     * Leaves showing set, so isCollapsed reports true and updateVisibility can make the bar
     * visible again.
     */
    fun hide() {
        binding.root.visibility = View.GONE
        job?.cancel()
    }

    // the stub has no parent once it has been inflated
    fun isDetached() = viewStub.parent == null

    /** Shown, but out of sight while the list scrolls. */
    fun isCollapsed(): Boolean = showing && isDetached() && binding.root.visibility != View.VISIBLE

    fun hasTask(): Boolean {
        return taskPair?.currentTask != null || taskPair?.nextTask != null
    }
}
