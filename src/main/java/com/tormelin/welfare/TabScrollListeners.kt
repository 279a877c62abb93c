package com.tormelin.welfare

import androidx.recyclerview.widget.RecyclerView
import com.tormelin.databinding.ActWelfareLayoutBinding
import com.tormelin.zone.adapter.creator.AdapterHelper

/** Keeps the page's two tab lists (in the header and in the sticky bar) scrolled alike. */
class TabScrollListener : RecyclerView.OnScrollListener() {
    private val lists = LinkedHashSet<RecyclerView>()
    private var syncing = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        lists.add(recyclerView)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        lists.add(recyclerView)
        if (syncing || dx == 0) return
        syncing = true
        lists.filter { it !== recyclerView }.forEach { it.scrollBy(dx, 0) }
        syncing = false
    }
}

/** Reports the sticky bar's tabs on screen when its list comes to rest. */
class StickyTabScrollListener(private val binding: ActWelfareLayoutBinding) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) AdapterHelper.reportExposure(binding.stickyTabList)
    }
}
