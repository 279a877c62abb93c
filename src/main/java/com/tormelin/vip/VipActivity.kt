/*
 * Hosts the VIP screen as a ViewPager2 of channel pages fed by VipViewModel. After the layout is
 * inflated and bound, the pager and its adapter are created first, then the view model is observed
 * and told to load channels. The channel list fills the adapter, and each page's data comes back
 * as a channel/response pair routed to that page's holder. Page holders are found through the
 * pager's views, which are tagged with their page index and carry the holder under
 * R.id.style_view_holder. A PayManager callback is registered while observing and unregistered in
 * onDestroy; when a payment finishes, every page holder that can be found is refreshed.
 */
package com.tormelin.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import androidx.lifecycle.ViewModelProvider
import com.tormelin.analytics.PageId
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.R
import com.tormelin.databinding.ActivityVipBinding
import com.tormelin.frame.pay.PayManager
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.vip.page.VipPageAdapter
import com.tormelin.vip.page.VipPageCallback
import com.tormelin.vip.page.VipPageHolder
import com.tormelin.vip.page.VipChannel

@PageId(pageId = "100648")
class VipActivity : BaseActivity(), VipPageCallback, PayManager.PayCallback {

    companion object {
        const val PAGE_TAG = "VipActivityPageTAG"

        fun start(context: Activity) {
            // A negative request code means no result is delivered back to the caller.
            startForResult(context, -1)
        }

        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(
                Intent(context, VipActivity::class.java),
                requestCode
            )
        }
    }

    private var binding: ActivityVipBinding? = null

    private var pageAdapter: VipPageAdapter? = null

    fun getCurrentPageHolder(): VipPageHolder? {
        val pager = binding?.viewPager ?: return null
        return getPageHolder(pager.currentItem)
    }

    fun getPageHolder(pageIndex: Int): VipPageHolder? {
        val binding = binding ?: return null

        // Returns null when no view tagged with this index is in the pager's hierarchy, so only
        // attached pages are reachable.
        val pageLayout = binding.viewPager.findViewWithTag<View>(pageIndex) ?: return null

        return pageLayout.getTag(R.id.style_view_holder) as VipPageHolder
    }

    /**
     * Scoped to this activity through ViewModelProvider, so it is created on first access and then
     * reused.
     */
    val viewModel: VipViewModel by lazy {
        ViewModelProvider(this)[VipViewModel::class.java]
    }

    private fun observeViewModel() {
        PayManager.registerPayCallback(this)

        viewModel.apply {
            channelList.observe(this@VipActivity, Observer {
                setChannels(it)
            })

            loading.observe(this@VipActivity, Observer {
                if (it == null) {
                    return@Observer
                }
                if (it) {
                    showWaiting(0)
                } else {
                    hideWaiting()
                }
            })

            pageDataPair.observe(this@VipActivity, Observer {
                updatePageData(it.first, it.second)
            })

            // Runs only after all observers are attached, so the first emissions are not missed.
            loadChannels()
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
    }

    private fun setupPager() {
        // binding stays null until onContentCreate has run.
        val binding = binding ?: return
        val pageAdapter = VipPageAdapter(this, this)
        this.pageAdapter = pageAdapter
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        binding.viewPager.adapter = pageAdapter
    }

    private fun setChannels(list: List<VipChannel>?) {
        pageAdapter?.setDataArray(list)
    }

    private fun updatePageData(channel: VipChannel, data: ProtocolData.Response153) {
        val adapter = pageAdapter ?: return
        // indexOf gives -1 for a channel no longer in the adapter, and no page is tagged -1, so
        // that data is dropped; a channel at index 2 updates the page tagged 2.
        getPageHolder(adapter.items.indexOf(channel))?.updateData(data)
    }

    /**
     * 页面使用的 Lifecycle, 即 VipActivity 自身的 Lifecycle
     */
    override fun getPageLifecycle(): Lifecycle {
        return this.lifecycle
    }

    private fun init() {
        // The adapter must exist before observing, because setChannels ignores a list when
        // pageAdapter is null.
        setupPager()
        observeViewModel()
    }

    override fun onContentCreate(view: View) {
        binding = ActivityVipBinding.bind(view)
        init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableFlingExit()
        inflateAsync(R.layout.activity_vip, null)
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the holders of the pages that can still be found by their index tags.
        pageAdapter?.apply {
            if (itemCount > 0) {
                for (i in 0 until itemCount) {
                    getPageHolder(i)?.release()
                }
                binding!!.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
            }
        }

        // Pairs with the registration in observeViewModel.
        PayManager.unregisterPayCallback(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun selectChannel(vipChannel: VipChannel, fromPageSelect: Boolean) {
        // The loaded data comes back through pageDataPair and updatePageData.
        viewModel.loadPageData(vipChannel, fromPageSelect)
    }

    override fun onSuccess() {

    }

    override fun onCancel() {

    }

    override fun onPayFinished() {
        pageAdapter?.apply {
            if (itemCount > 0) {
                for (i in 0 until itemCount) {
                    // Only pages whose views can still be found are refreshed; the others are
                    // skipped.
                    getPageHolder(i)?.refresh(true)
                }
            }
        }
    }
}
