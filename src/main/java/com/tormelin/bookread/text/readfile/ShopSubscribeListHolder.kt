/*
 * Shows a group of recharge mixing-area items as a horizontal pager inside one holder of the
 * parent list. initView finds the pager and attaches a lazily built ShopSubscribeAdapter. bindData
 * later fills that same adapter from the group's dataList. Both becoming visible and changing page
 * ask AdapterHelper to check which inner items are visible. Bound items that are not a
 * MixingAreaGroupVo are ignored.
 */
package com.tormelin.bookread.text.readfile

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.R
import com.tormelin.common.view.CountdownView
import com.tormelin.netprotocol.data.RechargeMixingAreaVo
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.zone.adapter.creator.AdapterHelper
import com.tormelin.zone.adapter.creator.ItemCreator
import com.tormelin.zone.adapter.creator.widget.OnPageChangeCallBack2
import display.DensityUtil
import mixing.MixingAreaListener
import model.MixingAreaGroupVo
import pager.ViewPagerUtil

class ShopSubscribeListHolder(
    context: Context,
    val callBack: ItemCreator<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder>,
    countDownListener: CountdownView.CountDownListener<CustomCountDowView>?,
    fromShop: Boolean,
) : PayCoinBundleAdapter.ItemHolder(countDownListener), MixingAreaListener {

    private var viewPager: ViewPager2? = null

    /**
     * Built on first use, whether from initView or bindData, and reused for every later bind. The
     * holder's countdown listener is handed on so the inner items can run countdowns.
     */
    val subAdapter: ShopSubscribeAdapter by lazy {
        ShopSubscribeAdapter(context, callBack, null, fromShop).also {
            it.countDownListener = countDownListener
        }
    }

    private fun doNothing() {}

    override fun bindData(content: View, item: RechargeMixingAreaVo) {
        val mixingContent = item as? MixingAreaGroupVo ?: return
        subAdapter.setDataArray(mixingContent.dataList)
        // If initView has not run yet, viewPager is null, so only the data is stored.
        viewPager?.adapter = subAdapter
    }

    override fun needCountDown(): Boolean {
        // The holder runs no countdown of its own; the listener goes to subAdapter instead.
        return false
    }

    override fun onVisible() {
        super.onVisible()
        AdapterHelper.checkVisibleItems(viewPager)
    }

    override fun initView(holderView: View) {
        holderView.setOnClickListener(this)
        viewPager = holderView.findViewById(R.id.recyclerview_list)
        viewPager?.apply {
            // One page on each side stays laid out, so the neighbour that is pulled over the
            // current page is already drawn.
            offscreenPageLimit = 1
            adapter = subAdapter

            // Pages to the right of the current one are pulled left so they overlap it
            setPageTransformer(object : ViewPager2.PageTransformer {
                override fun transformPage(page: View, position: Float) {
                    // With 25dp at 3 px per dp (75px), a page at position 1 shifts 75px left and
                    // one at 0.5 shifts 37.5px. Pages at or left of the current one stay in place.
                    val offset = if (position < 0) 0f else -DensityUtil.dpToPx(25f) * position
                    page.translationX = offset
                }
            })
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            registerOnPageChangeCallback(object : OnPageChangeCallBack2() {
                override fun onPageChanged(position: Int) {
                    AdapterHelper.checkVisibleItems(viewPager)
                }
            })

            ViewPagerUtil.configure(viewPager, false, false)
        }

        ViewPagerUtil.registerAdapter(viewPager, PayCoinBundleAdapter::class.java)
    }

    override fun onMixingAreaChanged() {}

}
