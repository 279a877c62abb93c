/*
 * Lists a task's TaskRewardVo entries, one row each, inflated from welfare_task_reward_item. Each
 * row loads the reward's image into its icon and shows its reward text.
 */
package com.tormelin.welfare.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.netprotocol.data.TaskRewardVo
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.AbsRecycleViewHolder

/** A task's rewards: icon and text. */
class WelfareTaskRewardAdapter(context: Context, style: Int) :
    AbsRecycleViewAdapter<TaskRewardVo, WelfareTaskRewardAdapter.RewardHolder>(context) {

    /**
     * The view type is not looked at; every row is the same kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RewardHolder(LayoutInflater.from(context).inflate(R.layout.welfare_task_reward_item, parent, false))

    class RewardHolder(view: View) : AbsRecycleViewHolder<TaskRewardVo>(view, 0) {
        private val icon: ImageView = view.findViewById(R.id.icon)
        private val text: TextView = view.findViewById(R.id.title)

        override fun bindData(data: TaskRewardVo?, position: Int) {
            // A null reward leaves the row as it was.
            data ?: return
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(data.img, icon)
            text.text = data.rewardText
        }
    }
}
