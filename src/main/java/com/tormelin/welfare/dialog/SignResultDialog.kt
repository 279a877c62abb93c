/*
 * Shows the rewards from a sign-in as a dialog that looks like a toast, does not dim the screen
 * and closes itself two seconds after each resume. The nested view holder places up to five reward
 * entries into five fixed slots split across a three-slot and a two-slot row, and picks the split
 * from the list size. onBindView must run before bindData, because it sets the binding that the
 * early return checks and that every lazy slot holder dereferences. The fragment handles the
 * dismiss timer and the window flags.
 */
package com.tormelin.welfare.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.helper.widget.Flow
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import com.tormelin.R
import com.tormelin.common.view.DrawableUtil
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.databinding.WelfareSignGainItemLayoutBinding
import com.tormelin.databinding.WelfareSignGainToastLayoutBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SignResultDialog :
    BaseDialogFragmentWithViewHolder<ArrayList<WelfareSignRewardInfoVo>, SignResultDialog.DialogViewHolder>() {

    /**
     * Holds the pending auto-dismiss coroutine so that a later resume or the view's destruction
     * can cancel it.
     */
    var dismissJob: Job? = null

    class DialogViewHolder(activity: FragmentActivity) :
        BaseDialogViewHolder<ArrayList<WelfareSignRewardInfoVo>?>(
            activity,
            R.layout.welfare_sign_gain_toast_layout
        ) {

        private var binding: WelfareSignGainToastLayoutBinding? = null
        val hostActivity: FragmentActivity = activity

        class RewardItemHolder(val binding: WelfareSignGainItemLayoutBinding) {
            fun bind(data: WelfareSignRewardInfoVo?) {
                // A null entry leaves the slot's icon and title as they were.
                data?.let {
                    DrawablePulloverFactory.createDrawablePullover()
                        .pullForImageView(it.img, binding.icon)
                    binding.title.text = it.title
                }
            }

            fun hide() {
                binding.root.visibility = View.GONE
            }
        }

        /**
         * Each holder is created on first access, so bindData must reach it only after onBindView
         * has set binding.
         */
        private val num1Holder: RewardItemHolder by lazy {
            RewardItemHolder(binding!!.num1)
        }
        private val num2Holder: RewardItemHolder by lazy {
            RewardItemHolder(binding!!.num2)
        }
        private val num3Holder: RewardItemHolder by lazy {
            RewardItemHolder(binding!!.num3)
        }
        private val num4Holder: RewardItemHolder by lazy {
            RewardItemHolder(binding!!.num4)
        }
        private val num5Holder: RewardItemHolder by lazy {
            RewardItemHolder(binding!!.num5)
        }

        private val flowTop: Flow by lazy {
            binding!!.flowTop
        }

        private val flowBottom: Flow by lazy {
            binding!!.flowBottom
        }

        override fun bindData(view: View?, dataWrapper: ArrayList<WelfareSignRewardInfoVo>?) {
            // Returns early if onBindView has not run yet or no data was given, so the lazy
            // holders are never built on a null binding.
            if (binding == null) return
            if (dataWrapper == null) return
            val topList = listOf(num1Holder, num2Holder, num3Holder)
            val bottomList = listOf(num4Holder, num5Holder)

            // For three or fewer rewards, only num1 to num3 are filled and the slots past the
            // list's end are hidden; num4 and num5 are not touched. For example, two rewards bind
            // num1 and num2 and hide num3.
            if (dataWrapper.size <= 3) {
                flowTop.visibility = View.GONE
                flowBottom.visibility = View.VISIBLE
                topList.forEachIndexed { index, holder ->
                    if (index < dataWrapper.size) {
                        holder.bind(dataWrapper[index])
                    } else {
                        holder.hide()
                    }
                }
            } else {
                flowTop.visibility = View.VISIBLE
                flowBottom.visibility = View.VISIBLE

                // For 4 rewards, topData is subList(2, 4), so num3 is hidden. For 5 or more,
                // topData is subList(2, 5), and entries past index 4 are not shown.
                val takeBottom = if (dataWrapper.size == 4) 1 else 0

                // The first two rewards go to the last two slots, the rest to the first three
                val bottomData = dataWrapper.subList(0, 2)
                val topData = dataWrapper.subList(2, 5 - takeBottom)

                topList.forEachIndexed { index, holder ->
                    if (index < topData.size) {
                        holder.bind(topData[index])
                    } else {
                        holder.hide()
                    }
                }

                bottomList.forEachIndexed { index, holder ->
                    if (index < bottomData.size) {
                        holder.bind(bottomData[index])
                    } else {
                        holder.hide()
                    }

                }
            }
        }

        override fun onBindView(view: View) {
            binding = WelfareSignGainToastLayoutBinding.bind(view)
            val rootView = binding!!.root
            rootView.background = DrawableUtil.createRoundDrawable(
                rootView.context,
                Color.parseColor("#d9000000"),
                0,
                0,
                Utils.dpToPx(10f)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isClickDismiss = false
        isReusingView = false
    }

    override fun onDestroyView() {
        // Cancels the timer so it cannot call dismissAllowingStateLoss after the view is gone.
        dismissJob?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Cancelling first means only one timer runs, and each resume restarts the full two-second
        // countdown.
        dismissJob?.cancel()
        // Runs in the activity's lifecycle scope, so the job is also cancelled when the activity
        // is destroyed. It stays null if the fragment has no activity.
        dismissJob = activity?.lifecycle?.coroutineScope?.launch {
            delay(2000)
            // Allowing state loss means the dismiss does not fail if it fires after the activity
            // has saved its state.
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Keep the content behind the toast undimmed
        dialog!!.window!!.run {
            attributes = attributes.apply {
                // ANDing with the inverted flag clears only the dim bit and keeps every other
                // window flag.
                flags = flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
        }
    }
}
