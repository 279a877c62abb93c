/*
 * Shows the welfare page's NavigatorVo tabs, one row per tab, each row inflated from
 * welfare_tab_item. The holder puts the tab's title into the row's root view.
 */
package com.tormelin.welfare.adapter.navigationtab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.R
import com.tormelin.netprotocol.data.NavigatorVo
import com.tormelin.welfare.WelfareTaskCallback
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.AbsRecycleViewHolder

/** The welfare page's tabs; a tap goes to the page's tab click listener. */
class WelfareTabAdapter(context: Context, private val callback: WelfareTaskCallback) :
    AbsRecycleViewAdapter<NavigatorVo, WelfareTabAdapter.TabHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TabHolder(LayoutInflater.from(context).inflate(R.layout.welfare_tab_item, parent, false))

    class TabHolder(view: View) : AbsRecycleViewHolder<NavigatorVo>(view, 0) {
        // The layout root must be a TextView for the cast to work. A null tab sets the text to
        // null.
        override fun bindData(data: NavigatorVo?, position: Int) {
            (itemView as TextView).text = data?.title
        }
    }
}
