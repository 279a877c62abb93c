package com.tormelin.zone.adapter.creator

import androidx.recyclerview.widget.RecyclerView
import com.tormelin.analytics.Exposable

/** Exposure reports and pool sizes of the app's lists. */
object AdapterHelper {
    /** Every row on screen that is Exposable reports itself. */
    @JvmStatic
    fun reportExposure(recyclerView: RecyclerView?) {
        recyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? Exposable)?.expose()
        }
    }

    /** Reports the rows on screen each time the list comes to rest. */
    @JvmStatic
    fun attachExposureTracker(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) reportExposure(rv)
            }
        })
    }

    @JvmStatic
    fun setupRecycledPool(recyclerView: RecyclerView, viewType: Int, max: Int) {
        recyclerView.recycledViewPool.setMaxRecycledViews(viewType, max)
    }
}
