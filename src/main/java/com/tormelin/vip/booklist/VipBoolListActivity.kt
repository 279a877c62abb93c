package com.tormelin.vip.booklist

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.zone.ndaction.ActionDispatcher
import framework.ResourceUtils
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.common.SmartBarUtils
import com.tormelin.databinding.ActivityVipBookListLayoutBinding
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.vip.booklist.adapter.VipBookListAdapter
import com.tormelin.vip.booklist.adapter.VipListTabAdapter
import com.tormelin.zone.adapter.creator.AdapterHelper
import drawables.DrawableUtil
import listdata.BookItem
import listdata.TabItem
import tracking.PageId
import toolkit.ClickUtil
import density.DensityUtil
import navigation.PageLauncher
import java.lang.ref.WeakReference

@PageId(pageId = "100649")
class VipBoolListActivity : BaseActivity() {

    private val viewModel by lazy { VipBookListViewModel(application) }
    private var binding: ActivityVipBookListLayoutBinding? = null
    private val tabAdapter by lazy {
        VipListTabAdapter(this, 0)
    }
    private val bookAdapter by lazy {
        VipBookListAdapter(context = this)
    }

    private val bookScrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Visible items are checked only when scrolling stops, not on every scroll step.
                val isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
                if (isIdle) {
                    updateBookRecycler()
                }
            }
        }
    }

    companion object {
        const val TITLE_KEY = "title_key"
        fun start(context: Context, title: String? = "") {
            if (ClickUtil.isContextInvalid(context))
                return
            // A null title is stored as an empty string.
            val title = title ?: ""
            val starter = Intent(context, VipBoolListActivity::class.java)
                .putExtra(TITLE_KEY, title)
            context.startActivity(starter)
        }
    }

    private fun updateBookRecycler() {
        AdapterHelper.checkVisibleItems(binding?.bookList)
    }

    fun onBookListUpdated() {
        updateBookRecycler()
    }

    override fun onContentCreate(contentView: View) {
        val viewBinding =
            ActivityVipBookListLayoutBinding.bind(contentView)
        // The click and refresh lambdas below capture this weak reference rather than the view
        // model, so they keep no strong reference to it and do nothing once it has been collected.
        val viewModel = WeakReference(viewModel)

        viewBinding.back.setImageDrawable(
            ResourceUtils.getDrawable(
                R.drawable.btn_topbar_back_selector_light
            )
        )
        viewBinding.back.setOnClickListener {
            finish()
        }

        val title = intent.getStringExtra(TITLE_KEY)
        viewBinding.title.text = title

        viewBinding.tabList.adapter = tabAdapter

        viewBinding.search.setImageDrawable(
            DrawableUtil.getTintDrawable(
                viewBinding.root.context,
                Color.WHITE,
                R.drawable.ic_fans_search
            )
        )
        viewBinding.search.setOnClickListener {
            val bundle = Bundle().apply {
                putInt("isviparea", 1)
            }
            PageLauncher.openSearch(this@VipBoolListActivity, bundle)
        }
        val navigationBarHeight = SmartBarUtils.getNavigationBarPaddingTop(this)
        viewBinding.topBar.minimumHeight = navigationBarHeight
        //----切换tab
        tabAdapter.setItemClickListener {
            val data =
                it.getTag(R.id.style_click_wrap_data) as? TabItem
                    ?: return@setItemClickListener
            // Tapping the tab that is already selected does nothing. The waiting indicator shown
            // here is hidden by the bookDataList observer.
            if (!tabAdapter.isSelected(data)) {
                showWaiting(0)
                viewModel.get()?.switchTab(data = data)
                tabAdapter.setSelectItem(data = data)
                tabAdapter.notifyDataSetChanged()

                // A new tab's books start from the top instead of the previous tab's scroll
                // position.
                viewBinding.bookList.scrollToPosition(0)
            }
        }
        viewBinding.tabList.addItemDecoration(
            SimpleHGapItemDecorator(
                DensityUtil.dpToPx(
                    19F
                ), ClickUtil.dipToPx(ApplicationInit.appContext, 5F), DensityUtil.dpToPx(
                    19F
                )
            )
        )

        //----切换书籍
        bookAdapter.setItemClickListener {
            val data =
                it.getTag(R.id.style_click_wrap_data) as? BookItem
            if (data != null) {
                ActionDispatcher.open(it, data.action, null)
            }
            // The view holder's onClicked runs even when the view carries no BookItem and no
            // action is launched.
            val holder = viewBinding.bookList.findContainingViewHolder(it)
            (holder as? VipBookListAdapter.BookViewHolder)?.onClicked()
        }
        viewBinding.bookList.adapter = bookAdapter
        viewBinding.bookList.addOnScrollListener(this.bookScrollListener)
        val dim = SimpleHGapItemDecorator(
            ClickUtil.dipToPx(ApplicationInit.appContext, 20F),
            ClickUtil.dipToPx(ApplicationInit.appContext, 8F),
            ClickUtil.dipToPx(ApplicationInit.appContext, 30F)
        )
        viewBinding.bookList.addItemDecoration(dim)
        viewBinding.refreshLayout.E(true)
        viewBinding.refreshLayout.N(true)
        viewBinding.refreshLayout.i0(true)
        viewBinding.refreshLayout.b(false)
        viewBinding.refreshLayout.e {
            viewModel.get()?.loadMoreData()
        }

        viewBinding.refreshLayout.j0 {
            viewModel.get()?.refreshCurrentTab()
        }
        // Stored only after every view is set up, so updateBookRecycler and the binding?. calls in
        // the observers do nothing before this point.
        this@VipBoolListActivity.binding = viewBinding
        // Data loading starts before the observers are attached; LiveData passes its latest value
        // to an observer when it becomes active, so an early result is not lost.
        this.viewModel.initData()
        this.viewModel.tabDataList.observe(this) { list ->
            tabAdapter.setDataArray(list)
            (list.firstOrNull())?.let {
                // Every new tab list resets the selection to its first item; an empty list leaves
                // the selection unchanged.
                tabAdapter.setSelectItem(it)
                tabAdapter.notifyItemChanged(list.indexOf(it))
            }
        }
        this.viewModel.bookDataList.observe(this) {
            hideWaiting()
            bookAdapter.setDataArray(it)
            // Both a null and an empty list show the empty view.
            this@VipBoolListActivity.binding?.emptyView?.visibility =
                if (!it.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Waits 300 ms so the new items can be laid out before the visible items are checked.
            delayWork({
                onBookListUpdated()
            }, 300)
        }
        this.viewModel.loadMoreSwitch.observe(this) {
            binding?.refreshLayout?.a(!it)
            binding?.refreshLayout?.N(it)
        }

        this.viewModel.loadFinishStatus.observe(this) {
            binding?.refreshLayout?.s()
            binding?.refreshLayout?.S()
        }
        this.viewModel.loadingStatus.observe(this) {
            if (it) {
                showWaiting(0)
            } else {
                hideWaiting()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableFlingExit()
        inflateAsync(R.layout.activity_vip_book_list_layout, null)
    }

    override fun onDestroy() {
        // Detaches the scroll listener, which is registered in onContentCreate.
        binding?.bookList?.removeOnScrollListener(bookScrollListener)
        super.onDestroy()
    }
}
