package com.tormelin.welfare.view.behavior

import android.content.Context
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.tormelin.R

/**
 * Moves the welfare list up over the header as it is scrolled, from its expanded place (the
 * header's height, the largest [offset] given) down to [collapsedOffset], and back when it is
 * scrolled down at its top. [scrollListener] hears each move with the distance from collapsed.
 */
class WelfareBehavior(context: Context) : CoordinatorLayout.Behavior<View>() {
    fun interface BehaviorListener {
        fun onScroll(dx: Float, yOffset: Int)
    }

    var enabled = false
    var collapsedOffset = 0f
    var scrollListener: BehaviorListener? = null
    private var expandedOffset = 0f
    private var list: View? = null

    /** The list's current place; a larger value than any before is its expanded place. */
    var offset = 0f
        set(value) {
            field = value
            if (value > expandedOffset) expandedOffset = value
        }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        list = child.findViewById(R.id.welfare_list)
        return false
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean =
        enabled && axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View,
                                   dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val move = when {
            dy > 0 && offset > collapsedOffset -> -minOf(dy.toFloat(), offset - collapsedOffset)
            dy < 0 && !target.canScrollVertically(-1) && offset < expandedOffset -> minOf(-dy.toFloat(), expandedOffset - offset)
            else -> return
        }
        offset += move
        consumed[1] = -move.toInt()
        target.translationY = offset
        scrollListener?.onScroll(dx.toFloat(), (offset - collapsedOffset).toInt())
    }

    /** Back to the expanded place (expand) or to the collapsed one. */
    fun reset(expand: Boolean, animate: Boolean) {
        offset = if (expand) expandedOffset else collapsedOffset
        val view = list ?: return
        if (animate) view.animate().translationY(offset).start() else view.translationY = offset
        scrollListener?.onScroll(0f, (offset - collapsedOffset).toInt())
    }
}
