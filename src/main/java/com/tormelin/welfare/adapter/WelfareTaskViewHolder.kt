/*
 * Renders one welfare task row and keeps its action button in step with up to three timers: the
 * meal countdown view, a per-task CountDownWorker, and the shared AdCountdownHelper progress.
 * bindData fills the title, subhead, rewards, corner mark and sub-stubs, then delegates the button
 * to bindButton, which later calls also use to restyle it. Attach and detach of taskRoot add and
 * remove the holder as an observer of the hosting activity's lifecycle. The resumed and attached
 * flags then gate registration with AdCountdownHelper, the pulse animation and onAdProgress
 * redraws. Posted runnables and worker callbacks reach the holder through weak references, so they
 * do nothing once it is collected.
 */
package com.tormelin.welfare.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.tormelin.analytics.Exposable
import com.tormelin.analytics.ExposureTracker
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.frame.Utils
import com.tormelin.resources.ResourceUtils

import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.AndroidCompatUtils
import com.tormelin.bookread.text.advertise.AdCountdownHelper
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.common.view.CountdownView
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.databinding.WelfareItemTaskBinding
import com.tormelin.netprotocol.data.GameTaskInfoVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.pay.CountDownWorker
import com.tormelin.welfare.BookTaskViewStubHolder
import com.tormelin.welfare.DailyReadTaskProgressViewStubHolder
import com.tormelin.welfare.GameTaskListener
import com.tormelin.welfare.TaskPlayGameViewStubHolder
import com.tormelin.welfare.WelfareTaskCallback
import com.tormelin.widgets.CustomCountDowView

import java.lang.ref.WeakReference

import kotlin.math.min


/**
 * Bridges several event sources into one row: clicks, the meal countdown view, game task clicks
 * from the stub, exposure, activity lifecycle and the shared ad countdown.
 */
class WelfareTaskViewHolder(context: Context, private val viewCallBack: WelfareTaskCallback) :
    WelfareHolder(context, R.layout.welfare_item_task, null), View.OnClickListener,
    CountdownView.CountDownListener<CustomCountDowView>, GameTaskListener, Exposable, LifecycleEventObserver,
    AdCountdownHelper.Listener {

    /**
     * Set by the taskRoot attach listener; resumeAdTask, updateAdAnimation and onAdProgress all do
     * nothing while it is false.
     */
    private var attached = false
    /**
     * Selects which extra stub setPanelType reveals: 12 daily read, 11 book, 14 game.
     */
    private var panelType = 0
    private val rewardAdapter: WelfareTaskRewardAdapter

    private var binding: WelfareItemTaskBinding

    @JvmField
    var dailyTaskHolder: DailyReadTaskProgressViewStubHolder
    @JvmField
    var bookTaskHolder: BookTaskViewStubHolder
    @JvmField
    var gameTaskHolder: TaskPlayGameViewStubHolder

    /**
     * Drives the task's own countdown for unfinished style 6 tasks with hasCountDown. Ticks
     * rewrite the button text and the finish refreshes the task.
     */
    private var countDownWorker: CountDownWorker
    /**
     * Built on first need and then reused, so later binds only change its level. Level 10000 draws
     * the orange layer fully and 0 draws none of it.
     */
    private var progressClip: ClipDrawable? = null
    private var progressLayer: LayerDrawable? = null
    /**
     * The same clip object stays inside countDownLayer, so the level onAdProgress sets is what the
     * button shows.
     */
    private var countDownClip: ClipDrawable? = null
    private var countDownLayer: LayerDrawable? = null

    /**
     * True while the button shows the shared ad countdown fill. onAdProgress sets it on the first
     * tick and clears it at zero; refreshButtonState also clears it.
     */
    var progressActive = false
    /**
     * Mirrors ON_RESUME and ON_PAUSE from the hosting activity's lifecycle.
     */
    var resumed = false

    /**
     * Loaded on first use of scaleAnimation, and the same instance is reused for every start.
     */
    private val scaleAnimationLazy: Lazy<android.view.animation.Animation> = lazy {
        android.view.animation.AnimationUtils.loadAnimation(itemView.context, R.anim.animate_scale)
    }

    /**
     * Plain forwarders that the nested Runnable and callback classes call once they have resolved
     * their weak reference.
     */
    companion object {
        @JvmStatic
        fun updateCountDownText(holder: WelfareTaskViewHolder, millis: Long) {
            holder.showCountDownText(millis)
        }

        @JvmStatic
        fun refreshTaskWithCallback(holder: WelfareTaskViewHolder) {
            holder.refreshTask(true)
        }

        @JvmStatic
        fun resumeAdTaskStatic(holder: WelfareTaskViewHolder) {
            holder.resumeAdTask()
        }
    }

    init {
        // Must run first, because the stub holders below take views out of this binding.
        binding = WelfareItemTaskBinding.bind(itemView)
        dailyTaskHolder = DailyReadTaskProgressViewStubHolder(binding.dailyReadStub, viewCallBack)
        bookTaskHolder = BookTaskViewStubHolder(binding.bookTaskStub, viewCallBack)
        gameTaskHolder = TaskPlayGameViewStubHolder(binding.gameTaskStub, this)
        rewardAdapter = WelfareTaskRewardAdapter(context, 0)
        binding.rewardList.adapter = rewardAdapter
        binding.rewardList.addItemDecoration(
            SimpleHGapItemDecorator(
                0, Utils.dpToPx(
                    8f
                ), 0
            )
        )
        binding.action.setOnClickListener(this)
        // Only onEnd does work here; the per-tick onTick is empty.
        binding.taskCountdown.setOnCountdownListener(1000, this)
        countDownWorker = CountDownWorker(0)

        binding.taskRoot.addOnAttachStateChangeListener(object :
            android.view.View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: android.view.View) {
                val activity = AndroidCompatUtils.findActivity(v)
                if (activity is androidx.lifecycle.LifecycleOwner) {
                    // A LifecycleRegistry replays events up to its current state to a newly added
                    // observer. In a resumed activity, onStateChanged therefore sets resumed at
                    // this point, but resumeAdTask still returns because attached is not yet true.
                    activity.lifecycle.addObserver(this@WelfareTaskViewHolder)
                }
                attached = true
                // The posted AttachedTask runs after attached is true, so this is the resumeAdTask
                // call that actually registers with AdCountdownHelper.
                v.post(
                    AttachedTask(WeakReference<WelfareTaskViewHolder?>(this@WelfareTaskViewHolder))
                )
            }

            override fun onViewDetachedFromWindow(v: android.view.View) {
                val activity = AndroidCompatUtils.findActivity(v)
                if (activity is androidx.lifecycle.LifecycleOwner) {
                    // resumed keeps its last value after removal; the posted DetachedTask pauses
                    // the countdowns regardless.
                    activity.lifecycle.removeObserver(this@WelfareTaskViewHolder)
                }
                attached = false
                v.post(
                    DetachedTask(WeakReference<WelfareTaskViewHolder?>(this@WelfareTaskViewHolder))
                )
            }
        })

        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            binding.taskTitle,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        )
        // Title text shrinks uniformly in 1 px steps, from the 16 size dimension down to the 10
        // size dimension, to fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.taskTitle,
            ResourceUtils.getDimension(R.dimen.text_size_10).toInt(),
            ResourceUtils.getDimension(R.dimen.text_size_16).toInt(),
            1,
            TypedValue.COMPLEX_UNIT_PX
        )
    }

    override fun onTick(view: CustomCountDowView?, millis: Long) {
        // No-op
    }

    // Stops the worker countdown and resets the visible countdown view
    fun stopCountDown() {
        if (countDownWorker.isRunning) {
            countDownWorker.cancel()
        }
        // Only a visible countdown view is reset here; bindData resets it unconditionally.
        if (binding.taskCountdown.visibility == android.view.View.VISIBLE) {
            binding.taskCountdown.reset()
        }
    }

    fun clearButtonAnimation() {
        // Calls made off the main thread are ignored rather than posted, so the animation is left
        // unchanged.
        if (!Utils.isMainThread()) return
        binding.action.clearAnimation()
    }

    class AttachedTask(private val taskRef: WeakReference<WelfareTaskViewHolder?>) :
        Runnable {
        override fun run() {
            // Does nothing if the holder was collected between post and run.
            val task = taskRef.get() ?: return
            resumeAdTaskStatic(task)
        }
    }

    class DetachedTask(private val taskRef: WeakReference<WelfareTaskViewHolder?>) :
        Runnable {
        override fun run() {
            val task = taskRef.get()
            task?.pauseAdTask()
        }
    }

    class CountDownEndTask(private val taskRef: WeakReference<WelfareTaskViewHolder?>) :
        CountDownWorker.Callback {
        /**
         * Each worker tick rewrites the button text with the remaining time.
         */
        override fun onTick(millisLeft: Long) {
            val task = taskRef.get() ?: return
            updateCountDownText(task, millisLeft)
        }

        override fun onFinish() {
            val task = taskRef.get() ?: return
            // When the worker finishes, the task is refreshed and the callback is notified.
            refreshTaskWithCallback(task)
        }
    }

    fun refreshTaskData() {
        refreshTask(true)
    }

    fun refreshTask(triggerCallBack: Boolean) {
        // Returns without doing anything when the bound data is not a WelfareItem or has no task.
        val task = (data as? WelfareItem)?.task ?: return

        // Clears the task's countdown before rebinding, so bindButton no longer takes the
        // countdown text branch on it.
        task.clearCountDown()
        bindButton(data as? WelfareItem)
        updateAdAnimation()

        if (triggerCallBack) {
            // Passing false rebinds the button without informing viewCallBack.
            viewCallBack?.onTaskRefresh((data as? WelfareItem)?.task)
        }
    }

    val isAttached: Boolean
        get() = attached

    /**
     * Example: 3,725,000 ms gives 3725 s, which becomes 1 h, 2 min and 5 s and prints "01:02:05".
     * Hours are capped at 99, so 400,000 s prints 99 hours while minutes and seconds still come
     * from the remainder.
     */
    fun formatCountDown(millis: Long): String {
        val totalSeconds = millis / 1000
        val hours: Int = min((totalSeconds / 3600).toInt(), 99)
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    fun getBinding(): WelfareItemTaskBinding {
        return binding
    }

    fun getPanelType(): Int {
        return panelType
    }

    val scaleAnimation : android.view.animation.Animation
        get() = scaleAnimationLazy.value

    fun getViewCallBack(): WelfareTaskCallback {
        return viewCallBack
    }

    fun startCountDownIfNeeded(task: TaskVo?) {
        if (task == null) return


        // A running countdown view is stopped and cleared before any early return, except for a
        // meal task (style 3), whose countdown started in bindData keeps running.
        if (binding.taskCountdown.visibility == android.view.View.VISIBLE && task.taskStyleType != 3) {
            binding.taskCountdown.stop()
            binding.taskCountdown.clear()
        }

        // Only unfinished tasks of style 6 go further; every other task returns here, after the
        // view stop above.
        val isAdTask = task.taskStyleType == 6
        val isTaskUnfinished = task.taskStatus == 0

        if (!isAdTask || !isTaskUnfinished) {
            return
        }

        // A worker that is already running is left alone, so repeated exposes do not restart it.
        // Its length is the time left until countDownEndTime at this moment.
        if (task.hasCountDown && !countDownWorker.isRunning) {
            val remain = task.countDownEndTime - System.currentTimeMillis()

            // Stop any existing countdown
            stopCountDown()

            countDownWorker.start(
                itemView,
                remain,
                CountDownEndTask(WeakReference<WelfareTaskViewHolder?>(this))
            )

        } else {
            // Initial animation setup or resume animations
            updateAdAnimation()
        }
    }

    fun resumeAdTask() {
        // Both the lifecycle and the attach state must agree, so this runs only once both flags
        // are true.
        if (!resumed || !attached) {
            return
        }
        // From here on, onAdProgress receives the shared ad countdown ticks.
        AdCountdownHelper.register(this)

        refreshButtonState()
    }

    override fun onEnd(countdownView: CustomCountDowView?) {
        // Fires when the meal countdown view ends. It only notifies the callback and does not
        // rebind the row itself.
        viewCallBack?.onTaskRefresh((data as? WelfareItem)?.task)
    }

    /**
     * Called on ON_PAUSE and on detach. It undoes the registration and stops both the worker and
     * the animation.
     */
    fun pauseAdTask() {
        AdCountdownHelper.unregister(this)

        stopCountDown()

        clearButtonAnimation()
    }

    fun onCountdownProgress(countdownView: CustomCountDowView?, millis: Long) {
        // No-op
    }

    fun setPanelType(panelType: Int) {
        this.panelType = panelType
        // Other values are stored but reveal no stub; setPanelTypeRaw stores without revealing
        // any.
        when (panelType) {
            12 -> dailyTaskHolder.show()
            11 -> bookTaskHolder.show()
            14 -> gameTaskHolder.show()
        }
    }

    fun updateAdAnimation() {
        if (!Utils.isMainThread()) return

        // The pulse runs only while resumed, attached and with binding.adIcon on screen, so buttons
        // that hide it never animate.
        if (!(resumed && attached && binding.adIcon.isShown)) return

        val remain = AdCountdownHelper.getAdCountDown().remaining()
        if (remain > 0L) {
            // If there is an active global countdown, we should not start the scale animation.
            // The animation should be cleared.
            clearButtonAnimation()
        } else {
            // Starts only when no animation is set, so repeated calls do not restart the pulse.
            if (binding.action.animation == null) {
                binding.action.startAnimation(scaleAnimation)
            }
        }
    }

    fun refreshButtonState() {
        val countdown = AdCountdownHelper.getAdCountDown()
        val remain = countdown.remaining()

        // The shared countdown reached zero while ticks were not arriving, so the button leaves
        // progress mode and is rebound in its plain style.
        if (progressActive && remain <= 0L) {
            progressActive = false
            bindButton(data as? WelfareItem)
            return
        }

        val task = (data as? WelfareItem)?.task
        // Tasks with their own countdown are rebound so the button text matches the current time;
        // all other cases leave the button as it is.
        if (task != null && task.hasCountDown) {

            bindButton(data as? WelfareItem)

        }
    }

    fun showCountDownText(millis: Long) {
        if (binding == null || binding.action == null) return
        // Called from CountDownWorker ticks through updateCountDownText.
        binding.actionText.text = formatCountDown(millis)
    }

    override fun expose() {
        if (this.itemView == null) return
        val task: TaskVo? = (data as? WelfareItem)?.task
        if (task != null) {
            // Exposure starts any pending per-task countdown before the exposure is tracked with
            // the task's sensorsData.
            this.startCountDownIfNeeded(task)
            TrackHelper.trackElement(
                this.itemView, TrackElement.EXPOSE_TASK.code,
                task.sensorsData, true, null
            )
        }
    }

    override fun onGameTaskClick(it: View, gameTaskInfoVo: GameTaskInfoVo) {
        if (viewCallBack != null) {
            // The task passed along may be null if the row holds no WelfareItem.
            viewCallBack.onGameTaskClick(it, (data as? WelfareItem)?.task, gameTaskInfoVo)
        }
    }

    override fun onClick(v: View?) {
        if (viewCallBack == null) {
            return
        }
        val task: TaskVo? = (data as? WelfareItem)?.task
        if (task == null) {
            return
        }
        val ivReward: Int? = v?.id
        // Only the action button forwards a click; rows without a task ignore clicks.
        if (ivReward != null && ivReward == R.id.action) {
            viewCallBack.onTaskClick(v, task)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // All other lifecycle events are ignored.
        if (event == Lifecycle.Event.ON_PAUSE) {
            resumed = false
            pauseAdTask()
        } else if (event == Lifecycle.Event.ON_RESUME) {
            resumed = true
            resumeAdTask()
        }
    }

    override fun onAdProgress(remaining: Long, total: Long) {
        if (!resumed || !attached) {
            return
        }

        val task: TaskVo? = (data as? WelfareItem)?.task
        if (task != null) {
            val isAdTask = task.taskStyleType == 6
            val isTaskUnfinished = task.taskStatus == 0
            if (!isAdTask || !isTaskUnfinished) {
                return
            }

            // Tasks that run their own countdown keep the worker's text and ignore the shared
            // progress.
            if (isTaskUnfinished && task.hasCountDown) {
                return
            }

            if (!progressActive) {
                // The first tick switches into progress mode by rebinding. While the shared
                // countdown remains above zero, bindButton then installs countDownLayer.
                progressActive = true
                bindButton(this.data as? WelfareItem)
            }

            // Long arithmetic. Example: total 30000 and remaining 12000 give 10000 - 4000 = 6000,
            // so the pink fill covers 60% from the left.
            val level = 10000 - (10000 * remaining / total).toInt()
            countDownClip?.level = level
            countDownClip?.invalidateSelf()
            // At zero the fully filled layer stays on the button until the next bindButton, and
            // the pulse is re-evaluated.
            if (remaining == 0L) {
                this.progressActive = false
                updateAdAnimation()
            }
        }
    }

    fun bindButton(data: WelfareItem?) {
        val task = data?.task ?: return

        if (binding.action == null) return
        WeakReference(this)

        // Styles 6 and 7 both get the ad button look, style 4 gets a progress fill and style 5
        // gets a trailing arrow.
        val isAdTask = task.taskStyleType == 6 || task.taskStyleType == 7
        val isNdTask = task.taskStyleType == 4
        val hasMore = task.taskStyleType == 5

        // Foreground and background are cleared on every call, so the branches below always start
        // from an empty button.
        binding.action.setForeground(null)
        binding.action.setBackground(null)
        var btnText: CharSequence = task.btnText
        // True when the button shows the task's own countdown instead of its text
        var showCountdownText = false

        // Status 0 styles by task type, status 1 is orange, and any other status is grey with grey
        // text.
        when (task.taskStatus) {
            0 -> {
                if (hasMore) {
                    btnText = ViewStyleUtils.wrapDrawable(btnText, 1, ResourceUtils.getDrawable(R.drawable.btn_more_arrow))
                }
                if (isAdTask) {
                    binding.action.setBackgroundResource(R.drawable.bg_f2f2f2_16)
                    // A task countdown takes priority: the button shows the time left until
                    // countDownEndTime in grey text.
                    if (task.countDown > 0) {
                        binding.actionText.setTextColor(Color.parseColor("#aaaaaa"))
                        btnText = formatCountDown(task.countDownEndTime - System.currentTimeMillis())
                        showCountdownText = true
                    } else {
                        val remaining = AdCountdownHelper.getAdCountDown().remaining()
                        // While the shared ad countdown runs, the button gets the grey base with
                        // the pink clip layer that onAdProgress fills.
                        if (remaining > 0L) {
                            if (countDownClip == null) {
                                countDownClip = ClipDrawable(ResourceUtils.getDrawable(R.drawable.bg_fb5a9c_16), Gravity.LEFT, ClipDrawable.HORIZONTAL)
                            }
                            if (countDownLayer == null) {
                                countDownLayer = LayerDrawable(arrayOf(ResourceUtils.getDrawable(R.drawable.bg_e1e1e1_16), countDownClip))
                            }
                            binding.action.setBackground(countDownLayer)
                        } else {
                            binding.action.setBackgroundResource(R.drawable.bg_fb5a9c_16)
                        }
                        binding.actionText.setTextColor(Color.WHITE)
                    }
                } else if (isNdTask) {
                    // The fill is used only for partial progress on goals above 1; zero progress,
                    // or a goal of 1 or less, gets the plain grey background.
                    if (task.taskProgress != 0 && task.taskConditionValue > 1) {
                        if (task.taskProgress == task.taskConditionValue) {
                            binding.action.setBackground(ResourceUtils.getDrawable(R.drawable.bg_ff943b_16))
                        } else {
                            if (progressClip == null) {
                                progressClip = ClipDrawable(
                                    ResourceUtils.getDrawable(R.drawable.bg_ff943b_16), Gravity.LEFT, ClipDrawable.HORIZONTAL
                                )
                            }
                            if (progressLayer == null) {
                                progressLayer = LayerDrawable(
                                    arrayOf(ResourceUtils.getDrawable(R.drawable.bg_e1e1e1_16), progressClip)
                                )
                            }
                            // Example: progress 2 of 5 gives 10000 * 2 / 5 = 4000, so 40% of the
                            // orange layer shows.
                            progressClip?.level = 10000 * task.taskProgress / task.taskConditionValue
                            binding.action.setBackground(progressLayer)
                        }
                    } else {
                        binding.action.setBackground(ResourceUtils.getDrawable(R.drawable.bg_e1e1e1_16))
                    }
                    binding.actionText.setTextColor(Color.WHITE)
                } else {
                    binding.action.setBackgroundResource(R.drawable.bg_fb5a9c_16)
                    binding.actionText.setTextColor(Color.WHITE)
                }
            }
            1 -> {
                binding.action.setBackgroundResource(R.drawable.bg_ff943b_16)
                binding.actionText.setTextColor(Color.WHITE)
            }
            else -> {
                binding.action.setBackgroundResource(R.drawable.bg_f2f2f2_16)
                binding.actionText.setTextColor(Color.parseColor("#aaaaaa"))
            }
        }

        // binding.adIcon shows only for unfinished style 6 or 7 tasks that are not showing their own
        // countdown. Otherwise the button animation is cleared before hiding it.
        val showAdIcon = isAdTask && task.taskStatus == 0 && !showCountdownText
        if (showAdIcon) {
            binding.adIcon.visibility = android.view.View.VISIBLE
        } else {
            clearButtonAnimation()
            binding.adIcon.visibility = android.view.View.GONE
        }

        // Set button text
        binding.actionText.text = btnText
    }

    fun setAttached(attached: Boolean) {
        this.attached = attached
    }

    fun setBinding(binding: WelfareItemTaskBinding) {
        this.binding = binding
    }

    fun setPanelTypeRaw(panelType: Int) {
        this.panelType = panelType
    }

    override fun bindData(data: WelfareItem?, position: Int) {
        // Null data takes the hash -1.
        val hashCode = data?.dataHashCode ?: -1
        // When checkAndBindDataHashCode returns true, the whole bind is skipped, so running
        // countdowns and views keep their current state.
        if (checkAndBindDataHashCode(hashCode)) return

        stopCountDown() // Stop countdown whenever bindData is called (binding to new data)
        // Resets the countdown view even when it is hidden; stopCountDown alone only resets a
        // visible one.
        binding.taskCountdown.reset()

        if (data == null) return

        val task: TaskVo? = data.task
        if (task == null) return

        val isMealTask: Boolean = task.taskStyleType == 3
        // Meal tasks (style 3) get a full background and image; other styles clear the image with
        // resource 0.
        binding.taskBg.setBackgroundResource(if (isMealTask) R.drawable.bg_task_meal_full else R.drawable.bg_ffffff_8)
        binding.taskBg.setImageResource(if (isMealTask) R.drawable.bg_task_meal else 0)
        binding.taskTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils.getDimension(R.dimen.text_size_15)
        )
        binding.taskTitle.setText(task.title)

        var subhead: CharSequence = ViewStyleUtils.highlightText(
            binding.taskSubhead.context,
            task.subhead, Color.parseColor("#ff773b"), false, false, Utils.spToPx(12f)
                .toInt()
        )
        if (task.taskStyleType == 6) {
            // For style 6, the gift icon is inserted at the start of the first match of
            // subheadPattern in the raw subhead.
            val matcher = ViewStyleUtils.findPatternMatcher(
                task.subhead,
                ViewStyleUtils.subheadPattern
            )
            if (matcher != null && matcher.find()) {
                val start = matcher.start()
                matcher.end()
                val drawable = ResourceUtils.getDrawable(R.drawable.icon_gift_read_task)
                // Bounds are 10 dp wide and run from 1 dp to 11 dp vertically, which shifts the
                // icon down 1 dp.
                drawable.setBounds(
                    0, Utils.dpToPx(
                        ApplicationInit.appContext, 1f
                    ), Utils.dpToPx(ApplicationInit.appContext, 10f), Utils.dpToPx(
                        ApplicationInit.appContext,
                        10f
                    ) + Utils.dpToPx(ApplicationInit.appContext, 1f)
                )
                subhead = ViewStyleUtils.insertDrawableAt(subhead, start, drawable, false, false, true)
            }

            // Reports exposure for style 6 tasks on every bind that is not skipped by the hash
            // check.
            ExposureTracker.reportExposure(binding.taskRoot, task.btnNdaction)
        }
        binding.taskSubhead.text = subhead

        // Status 2 shows the finished marker and grey title, and the checks below hide rewards,
        // the corner mark and the extra stubs.
        val isCompleted = task.taskStatus == 2
        if (isCompleted) {
            binding.actionContent.visibility
            binding.finished.visibility = View.VISIBLE
            binding.taskTitle.setTextColor(Color.parseColor("#666666"))
        } else {
            binding.actionContent.visibility
            binding.finished.visibility = View.GONE
            binding.taskTitle.setTextColor(Color.parseColor("#191919"))
        }

        val hasContent = !isCompleted && !task.rewards.isEmpty()
        binding.rewardList.visibility = if (hasContent) android.view.View.VISIBLE else android.view.View.GONE
        // The adapter is updated only when the list is visible, so hidden rows keep their old
        // reward data.
        if (hasContent) {
            rewardAdapter.setDataArray(task.rewards)
        }

        val cornerMark = task.cornerMark
        val hasCornerMark = cornerMark.isNotEmpty() && !isCompleted
        binding.cornerMark.visibility =
            if (hasCornerMark) android.view.View.VISIBLE else android.view.View.GONE
        if (hasCornerMark) {
            val puller = DrawablePulloverFactory.createDrawablePullover()

            puller.pullForImageView(
                task.cornerMark,
                0,
                binding.cornerMark,
            )
        }

        // Completed tasks hand null to each stub, which is what makes hasData below false for all
        // three.
        bookTaskHolder.setData(if (isCompleted) null else task.books)
        gameTaskHolder.setData(if (isCompleted) null else task.gameTasks)
        dailyTaskHolder.setData(if (isCompleted) null else task)

        binding.taskExtra.visibility =
            if (bookTaskHolder.hasData() || gameTaskHolder.hasData() || dailyTaskHolder.hasData()) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }

        // Only meal tasks with a positive countDown show the countdown view.
        val showCountDown = task.taskStyleType == 3 && task.countDown > 0

        val leftY = android.view.View.VISIBLE
        val goneY = android.view.View.GONE
        binding.taskCountdown.visibility = if (showCountDown) leftY else goneY                      // 倒计时ui

        val params = binding.taskSubhead.layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            // When the countdown shows, the subhead wraps its text at up to 160 dp and is released
            // from the right constraint, so it sits beside the countdown.
            if ((showCountDown)) {
                params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                params.rightToRight = ConstraintLayout.LayoutParams.UNSET
                binding.taskSubhead.maxWidth = Utils.dpToPx(ApplicationInit.appContext, 160f)
            } else {
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                params.rightToRight = itemView.id
                binding.taskSubhead.maxWidth = 0
            }
        }

        if (showCountDown) {
            // countDown is read as seconds plus one: a value of 59 starts 60,000 ms.
            binding.taskCountdown.start(1000L * (task.countDown + 1))
        }

        // The button is styled last, after the task fields above have been bound.
        bindButton(data)
    }
}
