package com.tormelin.zone.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.R

/**
 * A list of items: each bound row carries its item (tag R.id.style_click_wrap_data) and position
 * (R.id.style_click_position) and sends its clicks to the item click listener. Keeps one selected
 * item for lists that have one.
 */
abstract class AbsRecycleViewAdapter<D, VH : AbsRecycleViewHolder<D>>(val context: Context) : RecyclerView.Adapter<VH>() {
    protected val dataList = ArrayList<D>()
    private var itemClickListener: View.OnClickListener? = null
    private var selected: D? = null

    /** The items, as a copy of the given list. */
    open fun setDataArray(list: List<D>?) {
        dataList.clear()
        list?.let { dataList.addAll(it) }
        notifyDataSetChanged()
    }

    val items: MutableList<D> get() = dataList

    fun getItem(position: Int): D? = dataList.getOrNull(position)

    val realCount: Int get() = dataList.size

    override fun getItemCount(): Int = dataList.size

    fun setItemClickListener(listener: View.OnClickListener?) {
        itemClickListener = listener
    }

    fun isSelected(data: D?): Boolean = data != null && data == selected

    fun setSelectItem(data: D?) {
        selected = data
    }

    open fun updateSelectState(data: D?) {
        selected = data
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList.getOrNull(position)
        holder.data = item
        holder.itemView.setTag(R.id.style_click_wrap_data, item)
        holder.itemView.setTag(R.id.style_click_position, position)
        itemClickListener?.let { holder.itemView.setOnClickListener(it) }
        holder.bindData(item, position)
    }
}
