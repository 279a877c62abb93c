package com.tormelin.common.data

import android.widget.AbsListView

/**
 * Pauses the loader while the list is dragged (pauseOnScroll) or flung (pauseOnFling) and resumes
 * it when the list comes to rest; every callback is passed on to the list's own listener.
 */
class CoilPauseOnScrollListener(
    private val pullover: IDrawablePullover,
    private val pauseOnScroll: Boolean,
    private val pauseOnFling: Boolean,
    private val listener: AbsListView.OnScrollListener?
) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        when (scrollState) {
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> pullover.resume()
            AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> if (pauseOnScroll) pullover.pause()
            AbsListView.OnScrollListener.SCROLL_STATE_FLING -> if (pauseOnFling) pullover.pause()
        }
        listener?.onScrollStateChanged(view, scrollState)
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        listener?.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
    }
}
