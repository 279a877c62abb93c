/*
 * Rebuilds a ConstraintLayout row of reward preview cells: the parent is emptied down to its Flow
 * helper, one cell binding is inflated per requested column, and the Flow arranges the cells
 * horizontally by their generated ids. The item count selects four sizes from matching tables
 * (cell width, icon width, Flow gap and title text size). One and two items share the largest
 * values, and four or more share the smallest. The caller's binding list is cleared and refilled
 * in cell order, so its indices line up with the caller's data.
 */
package com.tormelin.welfare.dialog

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tormelin.R
import com.tormelin.frame.Utils
import com.tormelin.resources.ResourceUtils
import com.tormelin.databinding.WelfareSignGainItemLayout715Binding
import kotlin.math.max

/**
 * Lays out the sign-in reward preview items and picks their sizes
 * by item count.
 */
class SignRewardLayouter {

    /**
     * The caller must later read the same list it passes in here; any views already in parent,
     * including earlier cells, are discarded first.
     */
    fun layoutRewards(
        columnCount: Int,
        rewardViewList: ArrayList<WelfareSignGainItemLayout715Binding>,
        layoutInflater: LayoutInflater,
        parent: ConstraintLayout,
        flow: Flow
    ) {
        parent.removeAllViews()
        parent.addView(flow)
        rewardViewList.clear()
        // A zero or negative count leaves parent holding only the Flow and leaves the list empty.
        val count = clampColumns(columnCount)
        if (count < 1) {
            return
        }
        val itemWidth = itemWidthFor(count)
        val innerWidth = innerWidthFor(count)
        val gap = horizontalGapFor(count)
        val textSize = textSizeFor(count)
        val ids = IntArray(columnCount)
        for (index in 0 until columnCount) {
            val binding = WelfareSignGainItemLayout715Binding.inflate(layoutInflater, null, false)
            if (binding.root.layoutParams != null) {
                binding.root.layoutParams.width = itemWidth
            } else {
                binding.root.layoutParams =
                    ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            binding.icon.layoutParams.width = innerWidth
            binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            // Flow and ConstraintSet refer to children by id, so each inflated root needs its own
            // generated id before it is referenced.
            val viewId = View.generateViewId()
            binding.root.id = viewId
            parent.addView(binding.root)
            ids[index] = viewId
            rewardViewList.add(binding)
        }
        flow.setHorizontalGap(gap)
        flow.setReferencedIds(ids)
        // The Flow handles horizontal placement, while cloning the current constraints and tying
        // each cell's top to the parent top fixes the vertical anchor; applyTo writes the set back
        // onto parent.
        val set = ConstraintSet()
        set.clone(parent)
        for (index in 0 until columnCount) {
            set.connect(ids[index], ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        }
        set.applyTo(parent)
    }

    /**
     * Normalize item count to [0, 4].
     * Returns at least 0 to guard against negatives.
     */
    fun clampColumns(count: Int): Int{
        // For example, -2 becomes 0 and 7 becomes 4.
        return max(0, count).coerceAtMost(4)
    }

    /**
     * Item width in pixels for the given item count.
     */
    fun itemWidthFor(count: Int): Int {
        return when (count) {
            // Example: 3 items give 81dp cells, 1 and 2 items share 93dp, and anything from 4 up
            // uses 65dp.
            1 -> Utils.dpToPx(93f)
            2 -> Utils.dpToPx(93f)
            3 -> Utils.dpToPx(81f)
            4 -> Utils.dpToPx(65f)
            else -> Utils.dpToPx(65f)
        }
    }

    /**
     * Title text size in pixels for the given item count.
     */
    fun textSizeFor(count: Int): Float {
        return when (count) {
            1 -> ResourceUtils.getDimension(R.dimen.text_size_12)
            2 -> ResourceUtils.getDimension(R.dimen.text_size_12)
            3 -> ResourceUtils.getDimension(R.dimen.text_size_11)
            4 -> ResourceUtils.getDimension(R.dimen.text_size_10)
            else -> ResourceUtils.getDimension(R.dimen.text_size_10)
        }
    }

    /**
     * Icon width in pixels for the given item count.
     */
    fun innerWidthFor(count: Int): Int {
        return when (count) {
            1 -> Utils.dpToPx(55f)
            2 -> Utils.dpToPx(55f)
            3 -> Utils.dpToPx(50f)
            4 -> Utils.dpToPx(42f)
            else -> Utils.dpToPx(42f)
        }
    }

    /**
     * Horizontal gap between items in pixels.
     */
    fun horizontalGapFor(count: Int): Int {
        return when (count) {
            1 -> Utils.dpToPx(20f)
            2 -> Utils.dpToPx(20f)
            3 -> Utils.dpToPx(11f)
            4 -> Utils.dpToPx(7f)
            else -> Utils.dpToPx(7f)
        }
    }
}
