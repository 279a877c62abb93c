package com.tormelin.zone.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row bound to one item; [data] is the item last bound. */
abstract class AbsRecycleViewHolder<D>(itemView: View, val holderType: Int) : RecyclerView.ViewHolder(itemView) {
    var data: D? = null

    abstract fun bindData(data: D?, position: Int)
}
