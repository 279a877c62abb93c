/*
 * Builds a row of up to five reward item views inside a ConstraintLayout and sizes them by how
 * many are shown. buildRewardViews clears the container and re-adds the Flow. It then inflates one
 * item per capped count, gives each a generated id, lists those ids in the Flow and pins each
 * item's top to the parent. The four size getters map the capped count to item width, icon width,
 * text size and gap, with larger sizes for fewer items. The caller's binding list is refilled so
 * the caller can fill each item's content afterwards.
 */
package com.tormelin.welfare.dialog

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tormelin.R
import com.tormelin.frame.Utils
import com.tormelin.resources.ResourceUtils
import com.tormelin.databinding.WelfareSignDialogMakeUpRewardListItemBinding
import kotlin.math.max

/**
 * 奖励列表视图计算布局大小管理器
 */
class RewardLayoutHelper{
    /**
     * 最大展示的奖励数量为5个
     */
    fun clampCount(count: Int): Int {
        // Negative counts become 0; for example -2 gives 0, 3 stays 3, and 5 or 12 give 5.
        val safeCount = max(0, count)
        return if (5 <= safeCount) {
            5
        } else {
            safeCount
        }
    }

    /**
     * 根据奖励数量动态添加列表数据，同时处理Flow平铺效果
     *
     * @param count 奖励数量
     * @param rewardViewList 奖励View包装类列表
     * @param layoutInflater LayoutInflater
     * @param parent 真实布局容器ConstraintLayout
     * @param flow Flow视图，用于实现平铺效果
     */
    fun buildRewardViews(
        count: Int, rewardViewList: ArrayList<WelfareSignDialogMakeUpRewardListItemBinding>,
        layoutInflater: LayoutInflater, parent: ConstraintLayout, flow: Flow
    ) {
        // removeAllViews also detaches the Flow, so it is re-added before any items. Items from an
        // earlier build are discarded.
        parent.removeAllViews()
        parent.addView(flow)

        // The caller's list is emptied and refilled in place, and index i matches the i-th item
        // added.
        if (0 < rewardViewList.size) {
            rewardViewList.clear()
        }

        // Sizes and the number of views built both come from the capped count; e.g. count 7
        // builds five items.
        val showCount = clampCount(count)
        // Sizes are computed once and shared by all items in this build.
        val itemWidth = getRewardItemWidth(showCount)
        val iconWidth = getRewardIconWidth(showCount)
        val itemSpacing = getItemSpacing(showCount)
        val rewardTextSize = getRewardTextSize(showCount)

        // A count of 0 gives an empty array, so no items are inflated and the Flow references
        // nothing.
        val rewardViewIds = IntArray(showCount)
        for (i in 0..<showCount) {
            val rewardViewBinding =
                WelfareSignDialogMakeUpRewardListItemBinding.inflate(layoutInflater, null, false)
            val rewardRoot = rewardViewBinding.root // 根布局
            // Inflating with a null parent normally leaves layoutParams null. In that case the
            // else branch supplies the width with WRAP_CONTENT height.
            if (null != rewardRoot.layoutParams) {
                rewardRoot.layoutParams.width = itemWidth
            } else {
                val rootLayoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                rewardRoot.layoutParams = rootLayoutParams
            }

            // 适配不同数量，设置不同图标宽度
            rewardViewBinding.ivIcon.layoutParams.width = iconWidth
            // 适配不同数量，设置不同文字大小
            rewardViewBinding.tvReward.setTextSize(TypedValue.COMPLEX_UNIT_PX, rewardTextSize)

            // 生成一个唯一ID给根布局
            val rootViewId = View.generateViewId()
            // A unique id is required because the Flow and the ConstraintSet refer to items only
            // by id.
            rewardRoot.id = rootViewId
            parent.addView(rewardRoot)

            // 记录ID供Flow引用
            rewardViewIds[i] = rootViewId

            rewardViewList.add(rewardViewBinding)
        }

        // 水平间距，根据不同元素数量设置不同间距
        flow.setHorizontalGap(itemSpacing)

        // 配置 Flow
        flow.referencedIds = rewardViewIds

        // Clones the constraints of all current children, the Flow included, then rewrites them
        // with the added top links.
        val set = ConstraintSet()
        set.clone(parent)

        // 顶对齐
        for (id in rewardViewIds) {
            set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        }
        set.applyTo(parent)
    }

    @Px
    fun getRewardItemWidth(showCount: Int): Int {
        // Width in dp before conversion: 87 for three items, 96 for two, 120 for one, and 50 for
        // four, five or zero.
        var itemWidth = 50f // 默认 itemWidth
        if (showCount == 5) {
            itemWidth = 50f
        } else if (showCount == 4) {
            itemWidth = 50f
        } else if (showCount == 3) {
            itemWidth = 87f
        } else if (showCount == 2) {
            itemWidth = 96f
        } else if (showCount == 1) {
            itemWidth = 120f
        }

        return Utils.dpToPx(itemWidth)
    }

    @Px
    fun getRewardIconWidth(showCount: Int): Int {
        // Icon width in dp: 39 for one to three items, 33 for four, five or zero.
        var itemWidth = 33f // 默认 itemWidth
        if (showCount == 5) {
            itemWidth = 33f
        } else if (showCount == 4) {
            itemWidth = 33f
        } else if (showCount == 3) {
            itemWidth = 39f
        } else if (showCount == 2) {
            itemWidth = 39f
        } else if (showCount == 1) {
            itemWidth = 39f
        }

        return Utils.dpToPx(itemWidth)
    }

    @Px
    fun getRewardTextSize(showCount: Int): Float {
        // Already in pixels, which matches setTextSize with COMPLEX_UNIT_PX. The 9 dimension is
        // used for four, five or zero items and the 13 dimension for one to three.
        var textSize = ResourceUtils.getDimension(R.dimen.text_size_9)
        if (showCount == 5) {
            textSize = ResourceUtils.getDimension(R.dimen.text_size_9)
        } else if (showCount == 4) {
            textSize = ResourceUtils.getDimension(R.dimen.text_size_9)
        } else if (showCount == 3) {
            textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
        } else if (showCount == 2) {
            textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
        } else if (showCount == 1) {
            textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
        }

        return textSize
    }

    @Px
    fun getItemSpacing(showCount: Int): Int {
        // Gap in dp before conversion: 7 for four, five or zero items, 8 for three, 14 for one or
        // two.
        var itemSpacing = 7f
        if (showCount == 5) {
            itemSpacing = 7f
        } else if (showCount == 4) {
            itemSpacing = 7f
        } else if (showCount == 3) {
            itemSpacing = 8f
        } else if (showCount == 2) {
            itemSpacing = 14f
        } else if (showCount == 1) {
            itemSpacing = 14f
        }

        return Utils.dpToPx(itemSpacing)
    }

}
