/*
 * Gives each item of a linear RecyclerView its offsets along the list's axis: a leading margin
 * before the first item, a spacing before every later item, and a trailing margin after the last.
 * The setters only change the values read the next time getItemOffsets runs.
 */
package com.tormelin.bookread.text.readfile

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of a linear list (along its orientation): [start] before the first item, [gap] between
 * items, [end] after the last.
 */
class SimpleHGapItemDecorator(private var start: Int, private var gap: Int, private var end: Int) : RecyclerView.ItemDecoration() {

    fun setGap(gap: Int) {
        this.gap = gap
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offsets set here; outRect is left as it was
        // passed in.
        if (position == RecyclerView.NO_POSITION) return
        // With no adapter, last is -1, so no item gets the end margin.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // The gap sits before each item but the first. With start 16, gap 8, end 16 and 3 items,
        // the offsets are 16/0 for item 0, 8/0 for item 1 and 8/16 for item 2.
        val before = if (position == 0) start else gap
        val after = if (position == last) end else 0
        // A layout manager that is not a LinearLayoutManager is treated as horizontal.
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (vertical) outRect.set(0, before, 0, after) else outRect.set(before, 0, after, 0)
    }

    fun setStartPadding(start: Int) {
        this.start = start
    }

    fun setEndPadding(end: Int) {
        this.end = end
    }
}
