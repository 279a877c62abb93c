/*
 * Turns each WelfareItem's type into one kind of row. A type with BOOK_FLAG set gets a BookHolder,
 * 2 to 5 get the sign module, banners, head and "show more", and any other type gets a task holder
 * with that type as its panel type. Task holders can be built in a batch by takePreHolders and
 * handed in through preCreateHolders. onCreateViewHolder uses those up before it builds new ones.
 * The attached RecyclerView is kept so that resetExposure can report the rows on screen after the
 * next layout.
 */
package com.tormelin.welfare.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.frame.Utils
import com.tormelin.welfare.BrowseData
import com.tormelin.welfare.WelfareTaskCallback
import com.tormelin.welfare.holder.WelfareSignHolder
import com.tormelin.zone.adapter.AbsRecycleViewAdapter
import com.tormelin.zone.adapter.creator.AdapterHelper
import com.tormelin.zone.ndaction.ActionDispatcher

/**
 * The welfare page's rows (see [WelfareItem.type]). Task rows may be made ahead off the main
 * thread ([takePreHolders]) and handed over on it ([preCreateHolders]).
 */
class WelfareAdapter(context: Context, private val callback: WelfareTaskCallback) :
    AbsRecycleViewAdapter<WelfareItem, WelfareHolder>(context) {

    /**
     * The pool of task holders made ahead. onCreateViewHolder takes from the end and builds a new
     * holder only once the pool is empty; preCreateHolders fills it.
     */
    private val preHolders = ArrayList<WelfareTaskViewHolder>()
    private var recyclerView: RecyclerView? = null

    /**
     * A missing item gives type 0, which matches no other branch and so gets a task holder with
     * panel type 0.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.type ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareHolder = when {
        // The flag is tested before the exact values, so 0x1000002 gets a BookHolder even though
        // its low bits equal the sign module's type.
        viewType and BOOK_FLAG != 0 -> BookHolder(context, parent)
        viewType == 2 -> SignModuleHolder(context, parent, callback)
        viewType == 3 -> BannerHolder(context, parent)
        viewType == 4 -> HeadHolder(context, parent)
        viewType == 5 -> MoreHolder(context, parent, callback)
        else -> (preHolders.removeLastOrNull() ?: WelfareTaskViewHolder(context, callback)).apply { setPanelType(viewType) }
    }

    /**
     * The list is held only while attached, so resetExposure does nothing once the adapter is
     * detached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /** Reports the rows on screen again once the new list is laid out. */
    fun resetExposure() {
        val list = recyclerView ?: return
        // Posting runs the report after the pending layout pass, so it sees the rows of the new
        // list rather than the old ones.
        list.post { AdapterHelper.reportExposure(list) }
    }

    /** Task rows made ahead (call off the main thread). */
    fun takePreHolders(): List<WelfareTaskViewHolder> = List(PRE_HOLDERS) { WelfareTaskViewHolder(context, callback) }

    /**
     * Adds to the pool; each takePreHolders batch adds PRE_HOLDERS more holders.
     */
    fun preCreateHolders(holders: List<WelfareTaskViewHolder>) {
        preHolders.addAll(holders)
    }

    companion object {
        const val BOOK_FLAG = 0x1000000
        private const val PRE_HOLDERS = 4
    }

    /** The sign-in module: days (a tap shows the day's rewards), make-up and full-sign rewards, the button. */
    class SignModuleHolder(context: Context, parent: ViewGroup, private val callback: WelfareTaskCallback) :
        WelfareHolder(context, R.layout.welfare_item_sign, parent) {
        /**
         * Shares this row's itemView. It binds the common sign parts and exposes subTitle and
         * btnGroup, whose listeners are set in bindData.
         */
        private val signHolder = WelfareSignHolder(itemView)
        private val days: LinearLayout = itemView.findViewById(R.id.sign_days)
        private val fullSign: TextView = itemView.findViewById(R.id.full_sign)

        /**
         * Without signData the method returns before touching any view, so the row keeps whatever
         * it showed last.
         */
        override fun bindData(data: WelfareItem?, position: Int) {
            val sign = data?.signData ?: return
            val info = sign.signInfo
            signHolder.bind(sign)
            // Day cells are rebuilt on each bind; without clearing, a recycled row would get a
            // second set of days.
            days.removeAllViews()
            for (day in info.dateInfos ?: arrayListOf()) {
                val cell = TextView(itemView.context).apply {
                    // A signed day shows a check mark on a line above its title.
                    text = if (day.hasSign) "\u2713\n${day.title}" else day.title
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    isSelected = day.isToday
                    // The day's rewardList is passed as is and may be null.
                    setOnClickListener { callback.onSignRewards(it, day.rewardList) }
                }
                // A width of 0 with weight 1 shares the row equally: with 7 days, each cell gets
                // one seventh of the width.
                days.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            signHolder.subTitle.setOnClickListener {
                // The subtitle opens the make-up reward only when hasReSign is set; otherwise a
                // tap does nothing.
                if (info.hasReSign) callback.onSignGetReward(info.signGetReward)
            }
            // The full-sign entry is gone when there is no full-sign info, so its listener below
            // can't be reached then.
            fullSign.visibility = if (info.fullSignRewardInfo != null) View.VISIBLE else View.GONE
            fullSign.text = info.fullSignRewardInfo?.title
            fullSign.setOnClickListener { callback.onFullSignReward(info.fullSignRewardInfo) }
            // btnInfo is read at tap time from the info captured at bind; without btnInfo a tap
            // does nothing.
            signHolder.btnGroup.setOnClickListener { v ->
                val btn = info.btnInfo ?: return@setOnClickListener
                // btnType 1 asks for the reward pop-up, 3 runs the button's link as a task action,
                // and 4 browses the sign info. Any other type plays a video from rewardLink, or
                // does nothing when rewardLink is null or empty.
                when (btn.btnType) {
                    1 -> callback.onRequestRewardPop()
                    3 -> callback.onTaskAction(v, btn.btnLink ?: "", sign.taskParam, sign.taskExtra)
                    4 -> callback.onTaskItemClick(v, BrowseData.fromSignInfo(info))
                    else -> sign.rewardLink?.takeIf { it.isNotEmpty() }?.let { callback.onWatchVideo(v, it) }
                }
            }
        }
    }

    /**
     * Lays out one picture per banner across the row, each 80dp tall and sharing the width
     * equally; a tap opens the banner's ndaction. The layout root must be a LinearLayout for the
     * cast below.
     */
    class BannerHolder(context: Context, parent: ViewGroup) : WelfareHolder(context, R.layout.welfare_item_banner, parent) {
        override fun bindData(data: WelfareItem?, position: Int) {
            val row = itemView as LinearLayout
            // Cleared first so that rebinding doesn't add the banners twice.
            row.removeAllViews()
            for (banner in data?.banners ?: arrayListOf()) {
                val image = ImageView(row.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener { ActionDispatcher.open(it, banner.ndaction, null) }
                }
                row.addView(image, LinearLayout.LayoutParams(0, Utils.dpToPx(80f), 1f))
                DrawablePulloverFactory.createDrawablePullover().pullForImageView(banner.img, image)
            }
        }
    }

    /**
     * The tasks' head is a fixed layout with nothing to bind.
     */
    class HeadHolder(context: Context, parent: ViewGroup) : WelfareHolder(context, R.layout.welfare_item_head, parent) {
        override fun bindData(data: WelfareItem?, position: Int) {}
    }

    class MoreHolder(context: Context, parent: ViewGroup, private val callback: WelfareTaskCallback) :
        WelfareHolder(context, R.layout.welfare_item_more, parent) {
        override fun bindData(data: WelfareItem?, position: Int) {
            // The listener is set again on each bind so that it hands over the current item, whose
            // children are the folded rows.
            itemView.setOnClickListener { callback.onShowMore(it, data) }
        }
    }

    /** A book list's title, or one of its books (a tap opens it). */
    class BookHolder(context: Context, parent: ViewGroup) : WelfareHolder(context, R.layout.welfare_item_book, parent) {
        private val cover: ImageView = itemView.findViewById(R.id.icon)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val intro: TextView = itemView.findViewById(R.id.desc)

        /**
         * A title item has a null book, so it shows only its title: cover and description are
         * hidden and binding stops before either is filled.
         */
        override fun bindData(data: WelfareItem?, position: Int) {
            val item = data?.bookData ?: return
            val book = item.book
            title.text = item.title
            cover.visibility = if (book != null) View.VISIBLE else View.GONE
            intro.visibility = if (book != null) View.VISIBLE else View.GONE
            book ?: return
            intro.text = book.introduce
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(book.img, cover)
            // A tap on a book row opens the book's href.
            itemView.setOnClickListener { ActionDispatcher.open(it, book.href, null) }
        }
    }
}
