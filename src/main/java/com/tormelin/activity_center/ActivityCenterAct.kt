/*
 * Shows a paged list of activity summaries with pull-to-refresh and load-more, driven by
 * ActivityCenterViewModel. onCreate inflates the layout asynchronously, and all UI setup waits
 * until onContentCreate receives the view, binds it and runs initView. initView attaches the
 * adapter, the refresh and load-more listeners and the navigation panel, registers the LiveData
 * observers, and only then starts the first load. Exposure reporting is debounced: a data change,
 * the list settling after a scroll, or a resume each restart a 300 ms timer. When an item's
 * countdown ends, the first page is reloaded.
 */
package com.tormelin.activity_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.tormelin.R
import com.tormelin.analytics.PageId
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.frame.Utils
import com.tormelin.activity_center.adapter.ActivityCenterAdapter
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.common.view.CountdownView
import com.tormelin.databinding.ActActivityCenterLayoutBinding
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.frame.activity.ExportTask
import com.tormelin.netprotocol.data.ActivityCenterSummaryVo
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.zone.adapter.creator.AdapterHelper
import com.tormelin.resources.ResourceUtils
import com.tormelin.zone.ndaction.ActionDispatcher
import java.lang.ref.WeakReference

@PageId(pageId = "100078")
class ActivityCenterAct : BaseActivity(){

    /**
     * Stays null until onContentCreate runs, so every access uses ?. and does nothing before the
     * layout exists.
     */
    private var binding: ActActivityCenterLayoutBinding? = null

    private val viewModel by lazy {
        ViewModelProvider(this)[ActivityCenterViewModel::class.java]
    }

    private val adapter by lazy {
        // The countdown listener reaches the view model only through this weak reference.
        val weakViewModel = WeakReference(viewModel)
        ActivityCenterAdapter(this, object : CountdownView.CountDownListener<CustomCountDowView>{
            override fun onTick(view: CustomCountDowView?, millis: Long) {}

            // Several countdowns ending close together cause one reload, because refreshDelayed
            // cancels its pending job each time.
            override fun onEnd(view: CustomCountDowView?) {
                weakViewModel.get()?.apply {
                    refreshDelayed()
                }
            }
        })
    }

    private val exportTask by lazy {
        object : ExportTask() {
            override fun doWork() {
                // Reports exposure for the list's currently laid-out items, passing null when the
                // binding is not set yet.
                AdapterHelper.reportExposure(binding?.activityList)
            }
        }
    }

    //UI接口监听
    private fun observeData() {
        adapter.setItemClickListener(onItemClickListener)
        binding?.activityList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the idle state counts, so exposure is reported once scrolling stops rather
                // than while it is in progress.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    rescheduleWork()
                }
            }
        })

        //列表数据订阅
        viewModel.listData.observe(this) {
            // Both indicators are finished because any emission may answer either a refresh or a
            // load-more.
            binding?.refreshLayout?.finishRefresh()
            binding?.refreshLayout?.finishLoadMore()
            adapter.setDataArray(it)
            // The adapter's count after setDataArray decides which view shows; an empty list hides
            // the refresh layout entirely and shows the empty view.
            if (adapter.itemCount > 0) {
                binding?.refreshLayout?.visibility = View.VISIBLE
                binding?.emptyView?.visibility = View.GONE
            } else {
                binding?.refreshLayout?.visibility = View.GONE
                binding?.emptyView?.visibility = View.VISIBLE
            }
            rescheduleWork()
        }

        //加载更多开关监听
        viewModel.loadMoreSwitch.observe(this) {
            // A true switch means more pages may exist, so it is inverted into the no-more-data
            // flag.
            binding?.refreshLayout?.setNoMoreData(!it)
        }

        //显示加载框
        viewModel.loading.observe(this) {
            if (it){
                showWaiting(0)
            }else{
                hideWaiting()
            }
        }
    }

    private val onItemClickListener = View.OnClickListener { view ->
        val summary = view.getTag(R.id.style_click_wrap_data) as? ActivityCenterSummaryVo
        summary?.let {
            ActionDispatcher.open(view, it.herf, null)
            TrackHelper.trackElement(view, TrackElement.ACTIVITY_CENTER_ITEM.id, summary.sensorsData, false, null)
        }
    }

    //当页面被交互时重置计时器
    private fun rescheduleWork() {
        // Removing the task before posting it again means only the last call within 300 ms
        // triggers doWork.
        removeWork(exportTask)
        delayWork(exportTask, 300L)
    }

    private fun initData(){
        viewModel.loadData()
    }
    private fun initView() {
        binding?.apply {
            activityList.adapter = adapter
            // A 13 dp gap converted to pixels for the item decorator.
            val divider = Utils.dpToPx(13f)
            val itemDecor = SimpleHGapItemDecorator(0, divider, 0)
            activityList.addItemDecoration(itemDecor)

            refreshLayout.setOnRefreshListener {
                viewModel.reloadFirstPage()
            }
            refreshLayout.setEnableRefresh(true)
            refreshLayout.setOnLoadMoreListener {
                viewModel.loadNextPage()
            }

            val rightUpPanelView = LayoutInflater.from(this@ActivityCenterAct).inflate(R.layout.layout_message_right_up_panel, null)
            rightUpPanelView.findViewById<ImageView>(R.id.iv_xiaoan).setOnClickListener {
                executeNdAction(ResourceUtils.getString(R.string.ndaction_url_official))
            }
            // The friend icon may be absent from this layout, hence the safe call.
            rightUpPanelView.findViewById<View>(R.id.iv_friend)?.visibility = View.GONE
            navigationBar.setUpRightPanel(rightUpPanelView)

            // Observers are registered before initData so the first load's results and loading
            // state are handled.
            observeData()

            initData()
        }
    }

    override fun onContentCreate(view: View) {
        // Every other binding access depends on this assignment.
        binding = ActActivityCenterLayoutBinding.bind(view)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is not set here; setup continues in onContentCreate.
        inflateAsync(R.layout.act_activity_center_layout, null)
    }

    override fun onResumeFromPause() {
        super.onResumeFromPause()
        // Exposure is reported again after the page returns from pause.
        rescheduleWork()
    }

    companion object {
        fun start(act: Activity){
            if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(R.layout.act_activity_center_layout, 1000)){
                return
            }
            // Starts the screen only when the isClickAllowed check passes.
            act.startActivity(Intent(act, ActivityCenterAct::class.java))
        }
    }
}
