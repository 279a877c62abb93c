/*
 * Shows interest tags in a recycler list, where tapping a row toggles that tag's checked flag and
 * a selected row draws its icon slightly enlarged. The adapter lets its base class bind each row,
 * then attaches one shared click listener. Each holder fills in the name, image and selected
 * state.
 */
package com.tormelin.interesttag.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.databinding.LayoutInterestTagListItemBinding
import com.tormelin.netprotocol.data.InterestTagsVo
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.AbsRecycleViewHolder

class InterestTagListAdapter(context: Context) :
    AbsRecycleViewAdapter<InterestTagsVo, InterestTagListAdapter.ItemViewHolder>(context) {
    var onItemClickListener: View.OnClickListener? = null

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Every row gets the same listener, so the listener itself has to work out which item was
        // tapped.
        holder.itemView.setOnClickListener(onItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The view is inflated with a null parent, so the parent's layout params are not applied
        // to the row root.
        val view = View.inflate(context, R.layout.layout_interest_tag_list_item, null)
        return ItemViewHolder(view)
    }

    override fun updateSelectState(data: InterestTagsVo?) {
        super.updateSelectState(data)
        data?.let {
            // Flips the checked flag after the base class has handled the item, and a null item is
            // ignored.
            it.isChecked = !it.isChecked
        }
    }

    class ItemViewHolder(itemView: View) : AbsRecycleViewHolder<InterestTagsVo>(itemView, 0) {
        private val binding = LayoutInterestTagListItemBinding.bind(itemView)

        override fun bindData(vo: InterestTagsVo?, position: Int) {
            // A null item leaves the row showing whatever it was bound to before.
            vo ?: return
            // Binding sets the scale without animating, so recycled rows don't visibly grow while
            // scrolling.
            updateSelected(vo.isChecked, false)
            binding.name.text = vo.cName
            DrawablePulloverFactory.createDrawablePullover()
                .pullForImageView(
                    vo.img,
                    R.color.interest_tag_content_list_item_icon_default,
                    binding.icon
                )
        }

        fun updateSelected(selected: Boolean, animate: Boolean = true) {
            itemView.isSelected = selected
            // A selected icon scales to 1.1, which is 10% larger, and the animated path reaches
            // that size in 200 ms.
            val scale = if (selected) 1.1f else 1.0f
            if (animate) {
                binding.icon.animate().scaleX(scale).scaleY(scale).setDuration(200L).start()
            } else {
                binding.icon.scaleX = scale
                binding.icon.scaleY = scale
            }
        }
    }
}
