/*
 * Two list adapters for the VIP book list: one draws the tabs and one draws the books. Each
 * inflates one row layout per holder, and each holder's bindData fills its row from the item, so a
 * holder never looks anything up on its own. The tab adapter adds one step after the base binding:
 * it marks the row selected by asking the base class whether the row's item is selected.
 */
package com.tormelin.vip.booklist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.R
import com.tormelin.analytics.TrackHelper
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.vip.booklist.ActiveDataHelper
import com.tormelin.vip.booklist.ChannelInfo
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.AbsRecycleViewHolder

/** The VIP book list's tabs; the selected one is drawn selected. */
class VipListTabAdapter(context: Context, style: Int) : AbsRecycleViewAdapter<ActiveDataHelper, VipListTabAdapter.TabHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TabHolder(LayoutInflater.from(context).inflate(R.layout.welfare_tab_item, parent, false))

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Set on every bind, so a recycled row gets its state for the current tab and does not
        // keep a previous tab's highlight.
        holder.itemView.isSelected = isSelected(getItem(position))
    }

    class TabHolder(view: View) : AbsRecycleViewHolder<ActiveDataHelper>(view, 0) {
        /**
         * The inflated row is itself the TextView; a null tab shows an empty label.
         */
        override fun bindData(data: ActiveDataHelper?, position: Int) {
            (itemView as TextView).text = data?.name
        }
    }
}

/** The VIP book list's books. */
class VipBookListAdapter(context: Context) : AbsRecycleViewAdapter<ChannelInfo, VipBookListAdapter.BookViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BookViewHolder(LayoutInflater.from(context).inflate(R.layout.welfare_item_book, parent, false))

    class BookViewHolder(view: View) : AbsRecycleViewHolder<ChannelInfo>(view, 0) {
        private val cover: ImageView = view.findViewById(R.id.icon)
        private val title: TextView = view.findViewById(R.id.title)
        private val desc: TextView = view.findViewById(R.id.desc)

        override fun bindData(data: ChannelInfo?, position: Int) {
            data ?: return
            title.text = data.title
            // Author and introduction are joined with " · " and null parts are dropped: "A" and
            // "B" give "A · B", only "A" gives "A", and both null give an empty line.
            desc.text = listOfNotNull(data.author, data.introduce).joinToString(" · ")
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(data.img, cover)
        }

        /** Reports the tap on this book. */
        fun onClicked() {
            // Sends the book id as text under the element name vip_book_list_book, or null when
            // the holder has no data.
            TrackHelper.trackElement(itemView, "vip_book_list_book", data?.bookId?.toString(), false, null)
        }
    }
}
