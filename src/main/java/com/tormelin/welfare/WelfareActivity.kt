/*
 * Runs a rewards page whose layout is inflated through inflateAsync. preInitContent binds the
 * layout and wires holders, adapters and scroll listeners. onContentCreate then stores the
 * binding, subscribes to WelfareViewModel and loads the page. Each page result goes through
 * applyLoadResult to applyResponse (header, floating task views, navigator tabs) and setItems
 * (list items, sign dialog). Offsets from WelfareBehavior drive the top bar's alpha and
 * background. A browse-task click tags the root layout with its data, and onResume turns that tag
 * and the paused time into a browse report. Shared state includes binding, hasPageData,
 * pendingRefresh, pendingRunnable, signDialogShown and the two suspension tasks.
 */
package com.tormelin.welfare

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ActivityMarkers
import com.tormelin.ApplicationInit
import com.tormelin.analytics.PageId
import com.tormelin.analytics.SensorsPayload
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.changdulib.util.StringUtil
import com.tormelin.common.view.DrawableUtil
import com.tormelin.frame.Utils
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.R
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.common.SmartBarUtils
import com.tormelin.common.ToastUtil
import com.tormelin.databinding.ActWelfareLayoutBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragment
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.home.Changdu
import com.tormelin.mainutil.DateFormatHolder
import com.tormelin.mainutil.UserInfoNotifier
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.NavigatorVo
import com.tormelin.netprotocol.data.SuspensionTaskVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.netprotocol.data.WelfarePageHeaderVo
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.resources.ResourceUtils
import com.tormelin.storage.KVFactory
import com.tormelin.welfare.adapter.WelfareAdapter
import com.tormelin.welfare.adapter.WelfareItem
import com.tormelin.welfare.adapter.navigationtab.WelfareTabAdapter
import com.tormelin.welfare.dialog.AutoExchangeGiftDialog
import com.tormelin.welfare.dialog.BrowseTaskInfo
import com.tormelin.welfare.dialog.BrowseThirdPageTipDialog
import com.tormelin.welfare.dialog.RewardObtainDialog
import com.tormelin.welfare.dialog.SignDialog
import com.tormelin.welfare.dialog.TaskStepResultDialog
import com.tormelin.welfare.dialog.WelfareSignDialog
import com.tormelin.welfare.holder.BottomFloatTaskHolder
import com.tormelin.welfare.holder.LeftFloatViewHolder
import com.tormelin.welfare.holder.RightFloatViewHolder
import com.tormelin.welfare.holder.SignRewardListHolder
import com.tormelin.welfare.holder.WelfareTopHolder
import com.tormelin.welfare.view.behavior.WelfareBehavior
import com.tormelin.welfare.viewmodel.WelfareViewModel
import com.tormelin.widgets.LinearVerticalLayoutManager
import com.tormelin.zone.adapter.creator.AdapterHelper
import com.tormelin.zone.bookstore.LazyViewLoader
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@ActivityMarkers.ScreenTagAnnotation
@PageId(pageId = "100774")
class WelfareActivity : BaseActivity(), UserInfoNotifier.Callback {

    /**
     * The dialog tags are looked up again with supportFragmentManager.findFragmentByTag, so a
     * later event can update, dismiss or replace the dialog already shown under the same tag.
     */
    companion object {
        const val SIGN_DIALOG_TAG: String = "sign_dialog"
        /**
         * Lives in the companion object, so one value is shared by every instance of this
         * activity. applyTaskTag and applyLinkTag set it when they tag the root layout, and
         * onResume clears it when it consumes the tag.
         */
        var pendingTaskClick = false
        const val RULE_DIALOG_TAG: String = "rule_dialog"
        const val SIGN_OBTAIN_LIST_DIALOG_TAG: String = "sign_obtain_list_dialog"
        const val SIGN_RESULT_DIALOG_TAG: String = "sign_result_dialog"
        const val TASK_RESULT_DIALOG_TAG: String = "task_result_dialog"
        const val GIFT_COUNT_DIALOG_TAG: String = "gift_count"
        const val TASK_PROGRESS_RESULT_DIALOG_TAG = "task_progress_result_dialog"
    }

    /**
     * ViewModelProvider(this) scopes the model to this activity. Dialogs created here receive this
     * same instance.
     */
    val viewModel by lazy {
        ViewModelProvider(this)[WelfareViewModel::class.java]
    }

    /**
     * Handed to preloadTaskHolders, which runs on Dispatchers.Default; a WeakReference does not
     * keep the activity reachable.
     */
    private val activityRef by lazy {
        WeakReference(this)
    }

    /**
     * Installed on contentLayout's CoordinatorLayout params in setupBehavior. Its offset and
     * collapsedOffset feed the scroll listener that fades the top bar.
     */
    val behavior by lazy {
        WelfareBehavior(this)
    }

    /**
     * Created lazily and never null, unlike rightFloatHolder, which exists only after initView.
     */
    private val leftFloatHolder: LeftFloatViewHolder by lazy {
        LeftFloatViewHolder(this, FloatViewListener(this))
    }

    /**
     * Keeps the side floats in line with the bottom task bar. A bar that becomes visible triggers
     * refreshFloatViews, and a bar that is shown resets the left float and hides the right one.
     */
    private val bottomTaskListener = object : BottomFloatTaskHolder.DismissListener {
        override fun onVisibilityChanged(isVisible: Boolean) {
            if (isVisible) {
                refreshFloatViews()
            }
        }

        override fun onShown() {
            leftFloatHolder.reset()
            rightFloatHolder?.hide()
        }
    }

    /**
     * Null until onContentCreate receives the tagged binding; the methods that need it return
     * early while it is null.
     */
    var binding: ActWelfareLayoutBinding? = null

    /**
     * Both tasks are replaced at the end of applyResponse. suspensionTask pairs with a new task in
     * onShowBottomTask, and refreshFloatViews reads waitClaimTask to choose which side float to
     * show.
     */
    private var suspensionTask: SuspensionTaskVo? = null
    var waitClaimTask: SuspensionTaskVo? = null
    private var lazyLoader: LazyViewLoader? = null
    var adapter: WelfareAdapter? = null
    private var tabAdapter: WelfareTabAdapter? = null
    private var sideTabAdapter: WelfareTabAdapter? = null
    private var headerHolder: WelfareTopHolder? = null
    var rightFloatHolder: RightFloatViewHolder? = null
    var signRewardHolder: SignRewardListHolder? = null
    var bottomFloatHolder: BottomFloatTaskHolder? = null
    /**
     * Holds the most recent page result that arrived while the activity was not resumed. A newer
     * result overwrites it, and onResume runs it once and clears it.
     */
    private var pendingRunnable: Runnable? = null
    private var pageHeaderSensorData: String? = null
    private var pageSignSensorData: String? = null
    /**
     * Set when the automatic sign dialog is shown. Nothing in this class sets it back to false.
     */
    private var signDialogShown = false
    /**
     * True whenever the last response carried data, even when its resultState was not 10000.
     * updateTopBarAlpha does nothing while it is false.
     */
    private var hasPageData = false
    /**
     * Set by markRefreshPending and consumed by resumeRefreshIfPending, which scrolls back to the
     * top.
     */
    private var pendingRefresh = false
    /**
     * Caches the status bar mode so applyPageHeader calls setTranslucentStatus only on a change;
     * onResume applies it again every time.
     */
    private var lightStatusBar = false
    /**
     * Decorates tabList. applyResponse changes its gap to match the number of navigators.
     */
    private val tabItemDecoration = SimpleHGapItemDecorator(
        Utils.dpToPx(10f),
        Utils.dpToPx(
            ApplicationInit.appContext,
            0f
        ), Utils.dpToPx(ApplicationInit.appContext, 10f)
    )
    /**
     * Decorates stickyTabList and gets the same gap update as tabItemDecoration.
     */
    private val signItemDecoration = SimpleHGapItemDecorator(
        Utils.dpToPx(
            ApplicationInit.appContext, 0f
        ),
        Utils.dpToPx(
            ApplicationInit.appContext, 0f
        ), Utils.dpToPx(ApplicationInit.appContext, 10f)
    )

    /**
     * Prepares a browse report for a task click. The flag is cleared first, so it ends true only
     * when this call tags the layout. That happens only for taskType 121 with a non-empty action
     * that WelfareLinkChecker accepts as a browse link.
     */
    private fun applyTaskTag(vo: TaskVo) {
        pendingTaskClick = false
        if (vo.taskType != 121) {
            return
        }

        val current = binding ?: return
        val action = vo.btnNdaction
        if (action.isNullOrEmpty()) {
            return
        }
        if (WelfareLinkChecker.isBrowseLink(vo.btnNdaction)) {
            current.rootLayout.setTag(R.id.style_click_wrap_data, vo)
            pendingTaskClick = true
        }
    }

    /**
     * The BrowseData counterpart of applyTaskTag. A null data object, a null link or an empty link
     * leaves the flag false.
     */
    private fun applyLinkTag(data: BrowseData?) {
        pendingTaskClick = false
        val current = binding ?: return
        val linkUrl = data?.link ?: return
        if (linkUrl.isEmpty()) {
            return
        }
        if (WelfareLinkChecker.isBrowseLink(data.link)) {
            current.rootLayout.setTag(R.id.style_click_wrap_data, data)
            pendingTaskClick = true
        }
    }

    override fun onGetUserInfo(response: ProtocolData.GetUserInfoResponse?) {

    }

    fun isPageDataPresent(): Boolean {
        return hasPageData
    }

    fun isPendingRefresh(): Boolean {
        return pendingRefresh
    }

    /**
     * Called from onResumeFromPause, so a refresh requested while the page was in the background
     * turns into a scroll to top on return.
     */
    fun resumeRefreshIfPending() {
        if (pendingRefresh) {
            resetScrollToTop()
            pendingRefresh = false
        }
    }

    /**
     * The list's translation is read back from behavior.offset after the assignment, so it always
     * matches what the behavior holds.
     */
    fun setRecyclerTranslationY(translationY: Float) {
        val currentBinding = binding ?: return
        behavior.offset = translationY
        currentBinding.welfareList.translationY = behavior.offset
    }

    /**
     * dy is the distance from the expanded position, as computed by the behavior listener. Example
     * at 1dp = 1px: start 60, fade 25, search offset 75 and banner distance 30 (used when range -
     * 75 is not below 30). With dy = 90 the sticky bar alpha is 15/30 = 0.5, and overlayAlpha = 1
     * - 30/25 = -0.2, which is below 0.1. The header and navigation bar then go invisible and the
     * sticky bar becomes visible.
     */
    private fun updateTopBarAlpha(dy: Int, range: Int) {
        val current = binding ?: return
        if (!hasPageData) {
            return
        }

        val startOffset = Utils.dpToPx(60f)
        val fadeDistance = Utils.dpToPx(ApplicationInit.appContext, 25f)
        val searchButtonOffset = Utils.dpToPx(ApplicationInit.appContext, 75f)
        val bannerStartOffset = Utils.dpToPx(ApplicationInit.appContext, 30f)
        val bannerFadeDistance =
            (range - searchButtonOffset).takeIf { bannerStartOffset > it } ?: bannerStartOffset
        val fadeOffset = dy - searchButtonOffset
        if (fadeOffset > 0) {
            current.stickyTabBar.alpha = (fadeOffset.toFloat() / bannerFadeDistance).coerceAtMost(1f)
        }

        // Only the upper bound is clamped. Any dy below startOffset gives exactly 1, and values
        // past startOffset + fadeDistance go negative.
        val overlayAlpha =
            (1 - (dy.toFloat() - startOffset) / fadeDistance).coerceAtMost(1f)
        current.headerLayout.alpha = overlayAlpha
        current.navigationBar.alpha = overlayAlpha
        if (overlayAlpha < 0.1f) {
            current.headerLayout.visibility = View.INVISIBLE
            current.navigationBar.visibility = View.INVISIBLE
            current.stickyTabBar.visibility = View.VISIBLE
        } else {
            current.headerLayout.visibility = View.VISIBLE
            current.navigationBar.visibility = View.VISIBLE
            current.stickyTabBar.visibility = View.GONE
        }
    }

    /**
     * Fades the list's rounded background in. Below 10dp its alpha is 0. Past that point it is 255
     * * (dy - 10dp) * 2 / 30dp, clamped to 60..255. At 1dp = 1px, dy = 16 gives 102, dy = 12 gives
     * 34 (raised to 60), and any dy of 25 or more gives 255.
     */
    private fun updateTopBarBackground(dy: Int) {
        val current = binding ?: return
        val startOffset = Utils.dpToPx(10f)
        val fadeDistance = Utils.dpToPx(ApplicationInit.appContext, 30f)
        if (dy < startOffset) {
            current.welfareList.background?.alpha = 0
            return
        }

        val alpha = (255 * ((dy - startOffset).toFloat() * 2 / fadeDistance)).toInt()
        current.welfareList.background?.alpha = if (alpha > 255) 255 else if (alpha < 60) 60 else alpha
    }

    /**
     * Shows the sticky tab bar only once dy reaches 75dp. Its fade distance is 30dp, or range -
     * 75dp when that is smaller. Example at 1dp = 1px with range 200 and dy 90: alpha = 15 * 2 /
     * 30 = 1.
     */
    fun updateSignBannerAlpha(dy: Int, range: Int) {
        val current = binding ?: return
        val fadeDistance = Utils.dpToPx(30f)
        val startOffset = Utils.dpToPx(ApplicationInit.appContext, 75f)
        val effectiveFadeDistance =
            (range - startOffset).takeIf { fadeDistance > it } ?: fadeDistance
        if (dy < startOffset) {
            current.stickyTabBar.visibility = View.GONE
            return
        }

        current.stickyTabBar.alpha =
            ((dy - startOffset).toFloat() * 2 / effectiveFadeDistance).coerceAtMost(1f)
        current.stickyTabBar.visibility = View.VISIBLE
    }

    override fun markRefreshPending() {
        runCatching {
            pendingRefresh = true
        }
    }

    /**
     * collapsedOffset is 74dp plus the status bar offset, and the list's bottom margin is set to
     * the same value.
     */
    private fun setupBehavior(binding: ActWelfareLayoutBinding) {
        behavior.collapsedOffset = Utils.dpToPx(74f) + getStatusBarOffset().toFloat()
        val needHeight = behavior.collapsedOffset
        (binding.welfareList.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            needHeight.toInt()
        behavior.enabled = true
        behavior.scrollListener = object : WelfareBehavior.BehaviorListener {
            // Captured from the first callback where behavior.offset - collapsedOffset is
            // non-zero. While it stays 0, each callback tries again and then returns.
            var maxOffset: Int = 0
            override fun onScroll(dx: Float, yOffset: Int) {
                if (maxOffset == 0) {
                    maxOffset = (behavior.offset - behavior.collapsedOffset).toInt()
                }

                if (maxOffset == 0) {
                    return
                }

                // Distance of yOffset from maxOffset. Example: offset 400 and collapsed 130 give
                // maxOffset 270; yOffset 270 gives 0 and yOffset 100 gives 170. The same key
                // drives both the background and the alpha updates.
                val key = (maxOffset - yOffset).absoluteValue
                updateTopBarBackground(key)

                updateTopBarAlpha(key, maxOffset)
            }
        }

        (binding.contentLayout.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior

        observeLayoutChange(binding)
    }

    /**
     * Runs from preInitContent with a freshly bound layout, before onContentCreate stores the
     * binding. The rule button tracks its click and shows the rule dialog only when the header
     * currently held by mainPageLiveData has non-empty content.
     */
    fun initView(binding: ActWelfareLayoutBinding) {
        binding.topBackground.foreground =
            ResourceUtils.getDrawable(R.drawable.welfare_top_bg_shadow)

        binding.questionImgTop.setOnClickListener { view ->
            trackClick(view, "规则", false)
            val header = viewModel.mainPageLiveData.value?.response?.data?.header
            if (header != null && !header.content.isNullOrEmpty()) {
                DialogFragmentHelper.show(this, RuleDialogFactory(header), RULE_DIALOG_TAG)
            }
        }

        signRewardHolder = SignRewardListHolder(this, binding.signRewardListStub)
        rightFloatHolder = RightFloatViewHolder(this, object : RightFloatViewHolder.RightFloatListener {
            override fun onRefresh() {
                viewModel.loadPageData(true)
            }

            override fun onTaskClick(view: View, taskData: SuspensionTaskVo) {
                // Status 1 goes to onSuspensionTaskClick. Any other status opens the task's
                // btnNdaction through onWatchVideoClick.
                if (taskData.taskStatus == 1) {
                    viewModel.onSuspensionTaskClick(taskData)
                } else {
                    viewModel.onWatchVideoClick(view, taskData.btnNdaction)
                }
            }

            override fun onShowBottomTask(vo: SuspensionTaskVo?) {
                // Pairs the current suspension task with the task passed in by the right float.
                bottomFloatHolder?.show(BottomFloatTaskHolder.TaskPair(suspensionTask, vo))
            }
        })

        setupBehavior(binding)

        // parent == null is true when this activity is not embedded in another activity;
        // isNeedExecuteFlingExit uses the same test.
        headerHolder = WelfareTopHolder(binding, parent == null).apply {
            listener = object : WelfareTopHolder.TopHeaderListener {
                override fun onBackClick() {
                    finish()
                }

                override fun onRefreshHeader() {
                    viewModel.refreshHeaderData()
                }

                override fun onScrollToTop() {
                    resetScrollToTop()
                }

                override fun onGiftCountClick(giftCount: Long, header: WelfarePageHeaderVo) {
                    DialogFragmentHelper.show(
                        this@WelfareActivity,
                        GiftCountDialogCreator(header),
                        GIFT_COUNT_DIALOG_TAG
                    )
                }
            }
        }

        // One listener is shared by the list adapter and both tab adapters.
        val callback = TaskActionListener(this, this)
        adapter = WelfareAdapter(this, callback)
        val reference = activityRef
        // Preloading runs off the main thread and reaches the activity only through the weak
        // reference.
        lifecycleScope.launch(SupervisorJob() + Dispatchers.Default, block = { preloadTaskHolders(reference) })
        // The loader's callback reloads the page. applyResponse passes it every response, or
        // LazyViewLoader.EMPTY when the response is null.
        lazyLoader = LazyViewLoader(binding.loadingStub) {
            viewModel.loadPageData(true)
        }
        binding.welfareList.adapter = adapter
        AdapterHelper.setupRecycledPool(binding.welfareList, 1, 10)
        AdapterHelper.attachExposureTracker(binding.welfareList)
        binding.welfareList.layoutManager = LinearVerticalLayoutManager(this)
        binding.welfareList.addItemDecoration(
            SimpleHGapItemDecorator(
                Utils.dpToPx(14f),
                Utils.dpToPx(ApplicationInit.appContext, 12f),
                Utils.dpToPx(ApplicationInit.appContext, 8f),
            )
        )
        // Starts fully transparent; updateTopBarBackground raises its alpha as the content
        // scrolls.
        binding.welfareList.background = DrawableUtil.createRoundDrawable(
            binding.welfareList.context,
            Color.parseColor("#f6f5fd"),
            0,
            0,
            Utils.dpToPx(ApplicationInit.appContext, 13f).toFloat().let {
                floatArrayOf(it, it, it, it, 0f, 0f, 0f, 0f)
            }
        ).apply { alpha = 0 }
        // tabList sits in the header and stickyTabList sits in the sticky bar. Both adapters
        // receive the same navigators in applyResponse and the same click action.
        val tabAdapter = WelfareTabAdapter(this, callback)
        val sideTabAdapter = WelfareTabAdapter(this, callback)
        val openInfoListClick = createTabClick()
        tabAdapter.setItemClickListener { view -> openInfoListClick(view) }
        sideTabAdapter.setItemClickListener { view -> openInfoListClick(view) }
        binding.tabList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.tabList.adapter = tabAdapter
        this.tabAdapter = tabAdapter
        this.sideTabAdapter = sideTabAdapter
        binding.tabList.addItemDecoration(tabItemDecoration)
        // The same listener instance is attached to both tab lists.
        val tabScrollListener = TabScrollListener()
        binding.tabList.addOnScrollListener(tabScrollListener)
        binding.stickyTabList.addOnScrollListener(tabScrollListener)
        binding.stickyTabList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.stickyTabList.adapter = sideTabAdapter
        binding.stickyTabList.addItemDecoration(signItemDecoration)
        binding.stickyTabList.addOnScrollListener(StickyTabScrollListener(binding))
        // The navigation bar's margin and the sticky bar's padding both use getStatusBarOffset, so
        // they clear the status bar by the same amount.
        if (binding.navigationBar.layoutParams is ViewGroup.MarginLayoutParams) {
            (binding.navigationBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = getStatusBarOffset()
        }
        binding.stickyTabBar.setPadding(0, getStatusBarOffset(), 0, 0)
        binding.welfareList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Arms exposure reporting. It starts true, so the first idle state reports; reporting
            // clears it, and any scroll with dy != 0 arms it again. A touch that ends idle without
            // moving therefore reports nothing.
            var needReport: Boolean = true
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The bottom float is told the list is idle only on SCROLL_STATE_IDLE; every other
                // state hides it as scrolling.
                bottomFloatHolder?.updateVisibility(newState == RecyclerView.SCROLL_STATE_IDLE)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (needReport) {
                        AdapterHelper.reportExposure(binding.welfareList)
                    }
                    needReport = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!needReport) {
                    needReport = dy != 0
                }
            }
        })
        // Created last; earlier code and listeners reach it only through safe calls.
        bottomFloatHolder = BottomFloatTaskHolder(binding.bottomFloatStub, viewModel, bottomTaskListener)
    }

    /**
     * Proceeds only if the view carries the binding tagged in preInitContent. Only then are the
     * observers registered and the first load requested.
     */
    override fun onContentCreate(view: View) {
        val v = view.getTag(R.id.style_view_holder)
        if (v is ActWelfareLayoutBinding) {
            binding = v
            observeViewModel(viewModel)
            viewModel.loadPageData(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserInfoNotifier.register(this)
        // Until the inflated content is bound, every binding-dependent method returns early.
        inflateAsync(R.layout.act_welfare_layout, null)
    }

    /**
     * Dropping pendingRunnable stops a queued page result from being applied later.
     */
    override fun onDestroy() {
        leftFloatHolder.release()
        rightFloatHolder?.release()
        pendingRunnable = null
        UserInfoNotifier.unregister(this)
        super.onDestroy()
    }

    override fun onError() {

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Order matters here. A queued page result runs first, and when one ran, both the browse check
     * and the exposure reporting are skipped.
     */
    override fun onResume() {
        super.onResume()
        reportTimingOnCreate(30000019L)
        bottomFloatHolder?.tryAutoShow()
        scheduleAliveRefresh()
        val pending = pendingRunnable
        pendingRunnable = null
        val hasPending = pending != null
        if (hasPending) {
            pending?.run()
        }
        var isNeedRefresh = hasPending.not()

        // After a pause longer than 1000 ms, the root layout's tag is consumed exactly once.
        // BrowseData goes to requestBrowseResult and TaskVo to browseTaskComplete, each with the
        // paused time; without a tag, the page reloads. Example: 5000 ms with a tagged TaskVo
        // calls browseTaskComplete(this, 5000, vo), while 800 ms leaves the tag in place.
        val duration = resumeFromPauseInMillis
        if (duration > 1000L && !hasPending) {
            val current = binding ?: return
            val data = current.rootLayout.getTag(R.id.style_click_wrap_data)
            current.rootLayout.setTag(R.id.style_click_wrap_data, null)
            pendingTaskClick = false
            if (data is BrowseData) {
                viewModel.requestBrowseResult(this, duration, data)
            } else if (data is TaskVo) {
                viewModel.browseTaskComplete(this, duration, data)
            } else {
                viewModel.loadPageData(true)
            }
            isNeedRefresh = false
        }

        // Reached on a first or short resume with nothing queued. The exposure reports are posted,
        // not run inline.
        if (isNeedRefresh) {
            postWork {
                openNavigatorsAndRule()
            }
        }

        SmartBarUtils.setTranslucentStatus(this, lightStatusBar)

    }

    override fun onResumeFromPause() {
        super.onResumeFromPause()
        resumeRefreshIfPending()
    }

    /**
     * Returns unless the activity is resumed and sign info exists. It also returns when the auto
     * check-in reward list is empty and the user has either signed today or already seen the
     * dialog. With a non-empty auto reward list, the dialog is shown on every call.
     */
    private fun showSignDialogOnce(signData: SignData?, sensorsData: String?) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED).not()) {
            return
        }
        if (signData?.signInfo == null) {
            return
        }
        val emptyAutoReward = signData.signInfo.autoCheckInRewardList.isNullOrEmpty()
        val hasSignToday = signData.signInfo.hasSignToday
        if (!emptyAutoReward.not() && (hasSignToday || signDialogShown)) {
            return
        }
        signDialogShown = true
        DialogFragmentHelper.show(
            this,
            object : DialogFragmentHelper.DialogCreator {
                // The creator returns null without an activity. Otherwise it wraps a
                // WelfareSignDialog holder, sharing this activity's view model, in a SignDialog
                // fragment.
                override fun createDialog(activity: FragmentActivity?): DialogFragment? {
                    activity ?: return null
                    val dialog = WelfareSignDialog(activity).apply {
                        this.viewModel = this@WelfareActivity.viewModel
                        this.pageId = sensorsData
                        this.setData(signData)
                    }
                    val fragment = SignDialog().apply {
                        this.viewHolder = dialog
                    }
                    return fragment
                }
            },
            SIGN_DIALOG_TAG
        )
    }

    /**
     * Reading headerLiveData forces the lazy viewModel into existence before initView. The binding
     * is then tagged on the view for onContentCreate.
     */
    override fun preInitContent(parentView: View) {
        val contentBinding = ActWelfareLayoutBinding.bind(parentView)
        viewModel.headerLiveData
        initView(contentBinding)
        parentView.setTag(R.id.style_view_holder, contentBinding)
    }

    override fun onAccountChanged() {

    }

    /**
     * Updates the progress dialog in place when one is visible under its tag. Otherwise it creates
     * a new TaskStepResultDialog holding the step result.
     */
    private fun dismissTaskProgressDialog2(taskStepResult: TaskStepResultDialog.TaskStepResult?) {
        val previous = supportFragmentManager.findFragmentByTag(TASK_PROGRESS_RESULT_DIALOG_TAG)
        if (previous is TaskStepResultDialog) {
            if (previous.isVisible) {
                previous.updateData(taskStepResult)
                return
            }
        }

        DialogFragmentHelper.show(this, object : DialogFragmentHelper.DialogCreator {
            override fun createDialog(activity: FragmentActivity?): DialogFragment? {
                activity ?: return null
                val builder = TaskStepResultDialog.TaskStepResultBuilder(activity).apply {
                    this.viewModel = this@WelfareActivity.viewModel
                    this.setData(taskStepResult)
                }

                return TaskStepResultDialog().apply {
                    this.viewHolder = builder
                }
            }
        }, TASK_PROGRESS_RESULT_DIALOG_TAG)
    }

    /**
     * The TabClickAction instance itself is the (View) -> Unit handed to both tab adapters.
     */
    private fun createTabClick(): (View) -> Unit {
        return TabClickAction(this)
    }

    private fun createTabAdapterCallback(owner: WelfareActivity): TaskActionListener {
        return TaskActionListener(owner, this)
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws after the
     * state is saved.
     */
    private fun dismissObtainList() {
        val fragment = supportFragmentManager.findFragmentByTag(SIGN_OBTAIN_LIST_DIALOG_TAG)
        (fragment as? DialogFragment)?.dismissAllowingStateLoss()
    }

    fun dismissTaskProgressDialog() {
        val fragment = supportFragmentManager.findFragmentByTag(TASK_PROGRESS_RESULT_DIALOG_TAG)
        (fragment as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /**
     * The ad is requested first, and then the root layout is tagged so that onResume can report
     * the browse time.
     */
    fun handleLinkClick(view: View, data: BrowseData?) {
        viewModel.showRewardAd(view, data?.link, null)
        applyLinkTag(data)
    }

    fun handleTaskClick(view: View, vo: TaskVo) {
        viewModel.showRewardAd(view, vo.btnNdaction, null)
        applyTaskTag(vo)
    }

    /**
     * Reached 300 ms after each load result, through a weak reference.
     */
    private fun refreshIfResumed() {
        if (!isActivityResumed) {
            return
        }
        openNavigatorsAndRule()
    }

    /**
     * Sends exposure reports: visible list items, the navigator titles as one content list, the
     * header elements and the rule button. The tab items are cast to List<NavigatorVo>, and the
     * navigator report is skipped when that list is null or empty.
     */
    fun openNavigatorsAndRule() {
        val current = binding ?: return
        AdapterHelper.reportExposure(current.welfareList)
        val navigators = (tabAdapter?.items as? List<NavigatorVo>)
        if (!navigators.isNullOrEmpty()) {
            val names = ArrayList<String>()
            for (item in navigators) {
                names.add(item.title)
            }
            val payload = SensorsPayload.Builder().payload.apply {
                this.contentList = names
            }
            TrackHelper.trackElement(current.rootLayout, TrackElement.NAVIGATOR_TAB.id, pageHeaderSensorData, true, payload)
        }
        headerHolder?.trackAllExposure()
        trackClick(current.questionImgTop, "规则", true)
    }

    /**
     * Uses the larger of the system padding and 31dp. Example at density 3: a padding of 60px is
     * below 93px, so 93px is used.
     */
    private fun getStatusBarOffset(): Int {
        val statusBarHeight = SmartBarUtils.getNavigationBarPaddingTop(this)
        val minHeight = Utils.dpToPx(31f)
        return if (statusBarHeight < minHeight) minHeight else statusBarHeight
    }

    override fun getPositionValue(): Int = 5

    override fun isUseDarkStatueBarForDefault(): Boolean = false

    override fun shouldUpdateBarStatueAfterResume(): Boolean = false

    /**
     * Every event sent here uses the RULE_BUTTON element id; only buttonName and isExposure vary.
     */
    private fun trackClick(element: View, buttonName: String, isExposure: Boolean) {
        val elementId = TrackElement.RULE_BUTTON.id
        val sensorData = pageHeaderSensorData
        val payload = SensorsPayload.Builder().payload
        payload.buttonName = buttonName
        TrackHelper.trackElement(element, elementId, sensorData, isExposure, payload)
    }

    /**
     * Three cases, with first = 3 and last = 7 as the example. Index 2 calls scrollToPosition(2).
     * Index 5 scrolls by its view's top, which brings it to the top edge. Index 10 uses
     * scrollToPositionWithOffset(10, 0).
     */
    fun scrollRecyclerTo(view: RecyclerView, manager: LinearLayoutManager, index: Int) {
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        when {
            index <= first -> view.scrollToPosition(index)
            index <= last -> view.scrollBy(0, manager.findViewByPosition(index)?.top ?: 0)
            else -> manager.scrollToPositionWithOffset(index, 0)
        }
    }

    fun setPageDataPresent(present: Boolean) {
        hasPageData = present
    }

    fun setPendingRefresh(pending: Boolean) {
        pendingRefresh = pending
    }

    fun setPageHeaderSensorData(value: String?) {
        pageHeaderSensorData = value
    }

    fun setPageSignSensorData(value: String?) {
        pageSignSensorData = value
    }

    /**
     * Each observer is bound to this activity's lifecycle, so LiveData delivers only while the
     * activity is at least started.
     */
    private fun observeViewModel(viewModel: WelfareViewModel) {
        viewModel.sensorsDataLiveData.observe(this) {
            pageSignSensorData = it
        }
        viewModel.loading.observe(this) { loading ->
            if (loading == null) {
                return@observe
            }
            if (loading) {
                showWaiting(0)
            } else {
                hideWaiting()
            }
        }
        // After the tip dialog is confirmed, a welfareTask takes precedence; the plain task is
        // used only when welfareTask is null.
        viewModel.browseThirdPageTipLiveData.observe(this) { browseTaskInfo ->
            BrowseThirdPageTipDialog.show(this, browseTaskInfo) {
                binding?.let {
                    val container = it.contentLayout
                    browseTaskInfo?.welfareTask?.let { data ->
                        handleLinkClick(container, data)
                    } ?: browseTaskInfo?.task?.let { task ->
                        handleTaskClick(container, task)
                    }
                }
            }
        }
        viewModel.headerLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            applyPageHeader(it)
        }
        // A result that arrives while the activity is not resumed is queued for onResume instead
        // of being applied.
        viewModel.mainPageLiveData.observe(this) { result ->
            if (!isActivityResumed) {
                pendingRunnable = Runnable {
                    applyLoadResult(result)
                }
                return@observe
            }
            applyLoadResult(result)
        }
        // Type 2 of the shared obtain-list dialog. Null dismisses a visible dialog, and a visible
        // type-2 dialog is updated in place. Otherwise any existing dialog is dismissed and a new
        // one is shown under the same tag.
        viewModel.fullSignLiveData.observe(this) {
            val listDialog =
                supportFragmentManager.findFragmentByTag(SIGN_OBTAIN_LIST_DIALOG_TAG) as? RewardObtainDialog
            if (it == null) {
                listDialog?.let { if (it.isVisible) it.dismissAllowingStateLoss() }
                return@observe
            }
            if (listDialog?.type == 2 && listDialog.isVisible) {
                listDialog.updateData(it)
                return@observe
            }
            listDialog?.dismissAllowingStateLoss()
            val dialog = RewardObtainDialog(it, viewModel, 2, pageSignSensorData)
            BaseDialogFragment.showDialog(supportFragmentManager, dialog, SIGN_OBTAIN_LIST_DIALOG_TAG)
        }
        // Same flow as fullSignLiveData, but for type 1.
        viewModel.makeUpLiveData.observe(this) {
            val listDialog =
                supportFragmentManager.findFragmentByTag(SIGN_OBTAIN_LIST_DIALOG_TAG) as? RewardObtainDialog
            if (it == null) {
                listDialog?.let { if (it.isVisible) it.dismissAllowingStateLoss() }
                return@observe
            }
            if (listDialog?.type == 1 && listDialog.isVisible) {
                listDialog.updateData(it)
                return@observe
            }
            listDialog?.dismissAllowingStateLoss()
            val dialog = RewardObtainDialog(it, viewModel, 1, pageSignSensorData)
            BaseDialogFragment.showDialog(supportFragmentManager, dialog, SIGN_OBTAIN_LIST_DIALOG_TAG)
        }
        // Only refreshes a visible type-1 dialog; it never creates one.
        viewModel.refreshMakeUpLiveData.observe(this) {
            val listDialog =
                supportFragmentManager.findFragmentByTag(SIGN_OBTAIN_LIST_DIALOG_TAG) as? RewardObtainDialog
            if (it == null) {
                listDialog?.let { if (it.isVisible) it.dismissAllowingStateLoss() }
                return@observe
            }
            if (listDialog?.type == 1 && listDialog.isVisible) {
                listDialog.updateData(it)
            }
        }
        viewModel.signResultLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            // A result dialog appears only when the reward list is non-empty, and it replaces the
            // obtain list.
            val success = it.checkInRewardList.isNullOrEmpty().not()
            if (success) {
                dismissObtainList()
                DialogFragmentHelper.show(this, SignResultDialogCreator(it), SIGN_RESULT_DIALOG_TAG)
            }
        }
        viewModel.signShowLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            handleSignData(it)
        }
        viewModel.taskPopLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            dismissTaskProgressDialog2(it)
        }
        viewModel.taskResultLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.isNotEmpty()) {
                showTaskResultDialog(it)
            }
        }
    }

    /**
     * leftShowing is true when the left holder's showing is null or it is detached. The left float
     * wins when leftShowing is false or there is no waitClaimTask. Otherwise the right float is
     * shown and the left is reset. Each branch acts only if its target is not already showing.
     */
    fun refreshFloatViews() {
        binding ?: return
        val leftShowing = leftFloatHolder.showing == null || leftFloatHolder.isDetached()
        val rightHolder = rightFloatHolder ?: return
        if (!leftShowing || waitClaimTask == null) {
            if (!leftFloatHolder.isShowing) {
                leftFloatHolder.show()
                rightHolder.hide()
            }
        } else {
            if (!rightHolder.isShowing) {
                rightHolder.show()
                leftFloatHolder.reset()
            }
        }
    }

    /**
     * Any progress dialog is closed first, so only the result dialog stays on screen.
     */
    fun showTaskResultDialog(it: ArrayList<WelfareSignRewardInfoVo>) {
        dismissTaskProgressDialog()
        DialogFragmentHelper.show(this, TaskResultDialogCreator(it), TASK_RESULT_DIALOG_TAG)
    }

    fun onTaskItemClick(data: BrowseData?, view: View) {
        BrowseThirdPageTipDialog.show(this, BrowseTaskInfo.newWelfareTaskInfo(data)) {
            handleLinkClick(view, data)
        }
    }

    /**
     * Only ACTION_DOWN is offered to the sign reward holder. If the holder consumes it, the event
     * does not reach the window, while later events still go to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val holder = signRewardHolder
        if (holder != null && ev != null && ev.action == MotionEvent.ACTION_DOWN && holder.handleTouch(ev)) {
            return true
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * stopScroll halts any fling before the jump to position 0, and then the behavior is reset as
     * well.
     */
    private fun resetScrollToTop() {
        val current = binding ?: return
        current.welfareList.stopScroll()
        (current.welfareList.layoutManager as? LinearVerticalLayoutManager)?.scrollToPosition(
            0
        )
        behavior.reset(true, true)
    }

    /**
     * subjectColor 1 selects a non-light status bar and any other value a light one.
     * setTranslucentStatus runs only when the mode changes.
     */
    private fun applyPageHeader(header: WelfarePageHeaderVo?) {
        header ?: return
        val currentHolder = headerHolder ?: return
        currentHolder.pageHeader = header
        updateAutoExchangeDialog(header)
        val nextStatusBarLight = header.subjectColor != 1
        if (lightStatusBar != nextStatusBarLight) {
            lightStatusBar = nextStatusBarLight
            SmartBarUtils.setTranslucentStatus(this, nextStatusBarLight)
        }
    }

    fun updateAutoExchangeDialog(header: WelfarePageHeaderVo) {
        val dialog = supportFragmentManager.findFragmentByTag(GIFT_COUNT_DIALOG_TAG)
        // isHidden is the fragment's hidden state, not its visibility, so a dialog that was added
        // but is not visible can still be updated.
        if (dialog is AutoExchangeGiftDialog && !dialog.isHidden) {
            dialog.updateData(header)
        }
    }

    fun getPageHeaderSensorData(): String? {
        return pageHeaderSensorData
    }

    fun getPageSignSensorData(): String? {
        return pageSignSensorData
    }

    /**
     * The response is always applied, even when it is null. Items are set only for resultState
     * 10000. Exposure reporting follows 300 ms later and runs only if the activity is still
     * resumed.
     */
    private fun applyLoadResult(result: WelfareViewModel.PageResult? = null) {
        val currentBinding = binding ?: return
        val response = result?.response
        applyResponse(response, currentBinding)
        if (response?.resultState == 10000) {
            setItems(result?.items)
        }
        val weakReference = WeakReference(this)
        delayWork(Runnable { weakReference.get()?.refreshIfResumed() }, 300L)
    }

    /**
     * The list item is updated first, and then a visible sign dialog.
     */
    private fun handleSignData(signData: SignData?) {
        signData ?: return
        updateSignItem(signData)
        showSignDialog(signData)
    }

    override fun handBackPress(): Boolean {
        val currentHolder = signRewardHolder
        if (currentHolder != null && currentHolder.onBackPressed()) {
            return true
        }
        return super.handBackPress()
    }

    /**
     * Only updates a sign dialog that is already visible; it never creates one. With activeAction,
     * a button type other than 1 or 3 combined with an empty message dismisses the dialog instead.
     * A null btnInfo counts as another type.
     */
    fun showSignDialog(signData: SignData, activeAction: Boolean = false) {
        val dialog = supportFragmentManager.findFragmentByTag(SIGN_DIALOG_TAG) as? SignDialog
        if (dialog == null || !dialog.isVisible) {
            return
        }
        if (activeAction) {
            val btnInfo = signData.signInfo.btnInfo
            if (btnInfo?.btnType != 1 && btnInfo?.btnType != 3) {
                if (signData.message.isNullOrEmpty()) {
                    dialog.dismissAllowingStateLoss()
                    return
                }
            }
        }
        dialog.updateData(signData)
    }

    override fun isNeedExecuteFlingExit(): Boolean {
        return parent == null
    }

    private fun applyResponse(response: ProtocolData.Response_5300? = null, binding: ActWelfareLayoutBinding?) {
        binding ?: return
        // The loader always receives a value, and a null response stops right after.
        lazyLoader?.bindData(response ?: LazyViewLoader.EMPTY)
        response ?: return
        val errMsg = response.errMsg
        if (response.resultState != 10000 && !StringUtil.isEmpty(errMsg)) {
            ToastUtil.showToast(errMsg)
        }
        // hasPageData follows data alone, not resultState.
        val data = response.data
        hasPageData = data != null
        val contentVisible = when (response.resultState) {
            10000 -> View.VISIBLE
            else -> View.GONE
        }
        binding.welfareList.visibility = contentVisible
        val currentBottomHolder = bottomFloatHolder
        // On any non-success state, the header, the floating views and the behavior offset are all
        // reset.
        if (response.resultState != 10000) {
            binding.headerLayout.visibility = View.GONE
            if (bottomFloatHolder != null && currentBottomHolder?.showing == true) {
                currentBottomHolder.hide()
            }
            leftFloatHolder.reset()
            rightFloatHolder?.hide()
            behavior.reset(true, false)
        }
        data ?: return
        val header = data.header
        applyPageHeader(header)
        pageHeaderSensorData = header?.sensorsData
        binding.headerLayout.visibility = View.VISIBLE
        val rightHolder = rightFloatHolder ?: return
        val bottomHolder = currentBottomHolder ?: return
        val tabAdapterRef = tabAdapter ?: return
        val sideTabAdapterRef = sideTabAdapter ?: return
        // While the bottom bar is showing, a collapsed bar or an empty pair only swaps taskPair
        // quietly; any other case shows the bar again with the new pair.
        if (bottomHolder.showing) {
            val nextPair = BottomFloatTaskHolder.TaskPair(data.suspensionTask, data.waitClaimTask)
            if (bottomHolder.isCollapsed() || (nextPair.nextTask == null && nextPair.currentTask == null)) {
                bottomHolder.taskPair = nextPair
            } else {
                bottomHolder.show(nextPair)
            }
        } else {
            bottomHolder.show(
                BottomFloatTaskHolder.TaskPair(
                    data.suspensionTask,
                    data.waitClaimTask
                )
            )
        }
        tabAdapterRef.setDataArray(data.navigators)
        sideTabAdapterRef.setDataArray(data.navigators)
        // Example: 3 navigators give a 10dp gap, and 5 give 7dp.
        val spaceDp = if (data.navigators.size <= 3) 10 else 7
        tabItemDecoration.setGap(Utils.dpToPx(spaceDp.toFloat()))
        signItemDecoration.setGap(Utils.dpToPx(ApplicationInit.appContext, spaceDp.toFloat()))
        // This compares the previous waitClaimTask with the incoming one, so it must run before
        // the fields are overwritten just below.
        if (rightHolder.isShowing && waitClaimTask != null && data.waitClaimTask == null && bottomHolder.showing) {
            bottomHolder.show(BottomFloatTaskHolder.TaskPair(data.suspensionTask, data.waitClaimTask))
        }
        suspensionTask = data.suspensionTask
        waitClaimTask = data.waitClaimTask
        rightHolder.bindData(waitClaimTask)
        leftFloatHolder.bindData(data.suspensionTask)
    }

    /**
     * The first item with view type 2 receives the sign data and is rebound; when there is none,
     * nothing changes.
     */
    private fun updateSignItem(signData: SignData) {
        val currentAdapter = adapter ?: return
        val count = currentAdapter.itemCount
        var index = -1
        for (i in 0 until count) {
            if (currentAdapter.getItemViewType(i) == 2) {
                (currentAdapter.getItem(i) as WelfareItem).signData = signData
                index = i
                break
            }
        }
        if (index != -1) {
            currentAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Stores today's formatted date under KEY_TAB_SIGN_TIP_DATE in the "CIRCLE" store, writing
     * only when it differs. It then hides the sign tip when the parent is a Changdu.
     */
    fun recordSignTipDate() {
        var spData: String = KVFactory.getByName("CIRCLE").getString("KEY_TAB_SIGN_TIP_DATE", "")
        val calendar = Calendar.getInstance()
        val date = calendar.time
        val today = DateFormatHolder.instance.dayFormat.format(date)
        if (today != spData) {
            spData = today
            KVFactory.getByName("CIRCLE").putString("KEY_TAB_SIGN_TIP_DATE", spData)
        }
        if (parent is Changdu) {
            (parent as? Changdu)?.setSignTipVisible(false)
        }
    }

    /**
     * Exposure state is reset with each new list. Only the first type-2 item carrying sign data is
     * used. It may trigger the automatic dialog, and if the dialog has been shown, the visible one
     * receives the data with activeAction set.
     */
    private fun setItems(list: ArrayList<WelfareItem>? = null) {
        list ?: return
        val currentAdapter = adapter ?: return
        currentAdapter.setDataArray(list)
        currentAdapter.resetExposure()
        for (item in list) {
            if (item.type != 2) {
                continue
            }
            val signData = item.signData ?: continue
            showSignDialogOnce(signData, item.module?.sensorsData)
            if (signDialogShown) {
                showSignDialog(item.signData!!, true)
            }
            break
        }
    }

    /**
     * Runs when the main thread is idle, through a weak reference, and skips a destroyed activity.
     */
    fun scheduleAliveRefresh() {
        val weakReference = WeakReference(this)
        workOnIdle {
            val activity = weakReference.get()
            if (Utils.isDestroyed(activity)) {
                return@workOnIdle
            }
            activity?.recordSignTipDate()
        }
    }

    private fun observeLayoutChange(binding: ActWelfareLayoutBinding) {
        binding.topRootView.addOnLayoutChangeListener(LayoutChangeListener(this, binding))
    }

}
