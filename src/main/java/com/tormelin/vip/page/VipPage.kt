package com.tormelin.vip.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.frame.Utils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.AbsRecycleViewHolder
import com.tormelin.zone.ndaction.ActionDispatcher

/** A page of the VIP screen (one for now). */
class VipChannel

/** What a VIP page asks of its screen. */
interface VipPageCallback {
    fun getPageLifecycle(): Lifecycle
    /** Loads the channel's page (protocol 153); fromPageSelect shows the waiting spinner. */
    fun selectChannel(vipChannel: VipChannel, fromPageSelect: Boolean)
}

/** The VIP pages of the pager; each page's view carries its index as tag and its holder. */
class VipPageAdapter(activity: FragmentActivity, private val callback: VipPageCallback) :
    AbsRecycleViewAdapter<VipChannel, VipPageHolder>(activity) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VipPageHolder(LayoutInflater.from(context).inflate(R.layout.vip_page, parent, false), callback)

    override fun onBindViewHolder(holder: VipPageHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.tag = position
        holder.itemView.setTag(R.id.style_view_holder, holder)
    }
}

/** A VIP page: asks for its data when bound, shows the status, privileges and the join button. */
class VipPageHolder(view: View, private val callback: VipPageCallback) : AbsRecycleViewHolder<VipChannel>(view, 0) {
    private val title: TextView = view.findViewById(R.id.title)
    private val status: TextView = view.findViewById(R.id.status)
    private val privileges: LinearLayout = view.findViewById(R.id.privileges)
    private val button: TextView = view.findViewById(R.id.btn)
    var pageData: ProtocolData.Response153? = null
        private set

    override fun bindData(data: VipChannel?, position: Int) {
        data ?: return
        callback.selectChannel(data, false)
    }

    /** Loads the page again (spinner shown when showAnim). */
    fun refresh(showAnim: Boolean) {
        data?.let { callback.selectChannel(it, showAnim) }
    }

    fun updateData(response: ProtocolData.Response153) {
        if (!callback.getPageLifecycle().currentState.isAtLeast(Lifecycle.State.CREATED)) return
        pageData = response
        title.text = response.title
        status.text = response.statusText
        privileges.removeAllViews()
        for (p in response.privileges ?: arrayListOf()) {
            val row = LinearLayout(itemView.context)
            val icon = ImageView(itemView.context)
            row.addView(icon, LinearLayout.LayoutParams(Utils.dpToPx(24f), Utils.dpToPx(24f)))
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(p.img, icon)
            row.addView(TextView(itemView.context).apply { text = p.title })
            privileges.addView(row)
        }
        button.text = response.btnText
        button.visibility = if (response.btnNdaction.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.setOnClickListener { ActionDispatcher.open(it, response.btnNdaction, null) }
    }

    fun release() {
        pageData = null
        button.setOnClickListener(null)
    }
}
