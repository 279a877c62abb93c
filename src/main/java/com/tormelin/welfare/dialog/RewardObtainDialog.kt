/*
 * Shows one WelfareSignGetRewardDataVo in a dialog: title, subtitle, button text and a row of
 * reward cells. The full constructor stores the data, view model, type and sensorsData. onCreate
 * then builds the Holder from the stored data, unless a holder was already set. The Holder's
 * button either closes the dialog or passes the list's link to the view model's handleNdAction.
 * When the fragment is recreated through the no-argument constructor, the data and view model are
 * null, so the holder is built with neither.
 */
package com.tormelin.welfare.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.netprotocol.data.WelfareSignGetRewardDataVo
import com.tormelin.welfare.viewmodel.WelfareViewModel

/**
 * A reward list to obtain: make-up signing ([type] 1) or full signing (2). Its button runs the
 * list's link (a payment or an ad, after which the make-up list is fetched again) or, once got or
 * without a link, closes.
 */
class RewardObtainDialog() : BaseDialogFragmentWithViewHolder<WelfareSignGetRewardDataVo, RewardObtainDialog.Holder>() {
    /**
     * Readable from outside and set only by the full constructor; it stays 0 after the no-argument
     * constructor.
     */
    var type = 0
        private set
    private var pending: WelfareSignGetRewardDataVo? = null
    private var viewModel: WelfareViewModel? = null
    private var sensorsData: String? = null

    constructor(data: WelfareSignGetRewardDataVo, viewModel: WelfareViewModel, type: Int, sensorsData: String?) : this() {
        this.pending = data
        this.viewModel = viewModel
        this.type = type
        this.sensorsData = sensorsData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widthRatio = 0.85f
        // A holder set before onCreate is kept as is; the stored data fills only a holder made
        // here.
        if (viewHolder == null) {
            viewHolder = Holder(requireActivity(), viewModel).apply { setData(pending) }
        }
    }

    class Holder(activity: FragmentActivity, private val viewModel: WelfareViewModel?) :
        BaseDialogViewHolder<WelfareSignGetRewardDataVo?>(activity, R.layout.welfare_reward_obtain_dialog) {

        override fun onBindView(view: View) {
            view.findViewById<View>(R.id.close).setOnClickListener { closeDialog() }
            view.findViewById<View>(R.id.btn).setOnClickListener { v ->
                val d = currentData
                // The dialog closes when there is no data, the reward is already got, or there is
                // no link. For example, hasGet true with a link set still just closes.
                if (d == null || d.hasGet || d.btnLink.isNullOrEmpty()) closeDialog()
                else viewModel?.handleNdAction(v, d.btnLink)
            }
        }

        override fun bindData(view: View?, data: WelfareSignGetRewardDataVo?) {
            view ?: return
            // With no data, the views keep what they showed before.
            data ?: return
            view.findViewById<TextView>(R.id.title).text = data.title
            view.findViewById<TextView>(R.id.sub_title).text = data.subTitle
            view.findViewById<TextView>(R.id.btn).text = data.btnText
            val list = view.findViewById<LinearLayout>(R.id.reward_list)
            // Reward cells are rebuilt on each bind, so they are cleared first to avoid
            // duplicates.
            list.removeAllViews()
            for (reward in data.rewardList ?: arrayListOf()) {
                val cell = LinearLayout(view.context).apply { orientation = LinearLayout.VERTICAL }
                val icon = ImageView(view.context)
                // Each cell has a 40dp square icon above its title, and the cells share the width
                // equally: three rewards take a third each.
                cell.addView(icon, LinearLayout.LayoutParams(Utils.dpToPx(40f), Utils.dpToPx(40f)))
                DrawablePulloverFactory.createDrawablePullover().pullForImageView(reward.img, icon)
                cell.addView(TextView(view.context).apply { text = reward.title })
                list.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
    }
}
