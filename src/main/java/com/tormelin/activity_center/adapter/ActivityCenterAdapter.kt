/*
 * Binds the activity centre's summaries to list rows: each row shows a title, a description and a
 * loaded image, and runs a countdown while the summary has time left. Every holder registers the
 * adapter's single listener on its countdown once, when the holder is created, so rebinding only
 * starts the timer or resets it.
 */
package com.tormelin.activity_center.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.common.view.CountdownView
import com.tormelin.netprotocol.data.ActivityCenterSummaryVo
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.AbsRecycleViewHolder

/** The activity centre's activities; each running countdown reports to the given listener. */
class ActivityCenterAdapter(activity: Activity, private val listener: CountdownView.CountDownListener<CustomCountDowView>) :
    AbsRecycleViewAdapter<ActivityCenterSummaryVo, ActivityCenterAdapter.ItemHolder>(activity) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(context).inflate(R.layout.activity_center_item, parent, false), listener)

    class ItemHolder(view: View, listener: CountdownView.CountDownListener<CustomCountDowView>) :
        AbsRecycleViewHolder<ActivityCenterSummaryVo>(view, 0) {
        private val image: ImageView = view.findViewById(R.id.icon)
        private val title: TextView = view.findViewById(R.id.title)
        private val desc: TextView = view.findViewById(R.id.desc)
        private val countdown: CustomCountDowView = view.findViewById(R.id.countdown)

        init {
            countdown.setOnCountdownListener(1000, listener)
        }

        override fun bindData(data: ActivityCenterSummaryVo?, position: Int) {
            // A null summary leaves the row showing whatever it was last bound to.
            data ?: return
            title.text = data.title
            desc.text = data.desc
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(data.img, image)
            if (data.countDown > 0) {
                countdown.visibility = View.VISIBLE
                // The value is multiplied by 1000 before start, so 90 starts the view at 90000.
                countdown.start(data.countDown * 1000)
            } else {
                // A recycled row may still have a countdown started for an earlier summary, so it
                // is reset, not just hidden.
                countdown.reset()
                countdown.visibility = View.GONE
            }
        }
    }
}
