/*
 * Binds recommended books into cards inflated from exit_reading_book_item. setDataArray copies the
 * list into the adapter, and each bind fills the name, author and introduction text and has the
 * image loader pull the cover URL into the cover view. One shared click listener serves every card
 * and receives the tapped card's view, not the book.
 */
package com.tormelin.bookread.text.pop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.netprotocol.ProtocolData

/** The exit-reading cards: one book each (cover, name, author, introduction); a tap goes to [itemClickListener]. */
class ExitReadingBookAdapter(private val context: Context) : RecyclerView.Adapter<ExitReadingBookAdapter.Holder>() {
    private var books: List<ProtocolData.Response_400262_BookInfo> = emptyList()
    var itemClickListener: View.OnClickListener? = null

    fun setDataArray(data: List<ProtocolData.Response_400262_BookInfo>) {
        // Copies the list so later changes to the caller's list do not alter what is shown; no
        // change notification is sent here.
        books = ArrayList(data)
    }

    /**
     * Gives null for an out-of-range position instead of throwing.
     */
    fun getItem(position: Int): ProtocolData.Response_400262_BookInfo? = books.getOrNull(position)

    /**
     * Compares by identity, so an equal but distinct object at the end does not count as last; an
     * empty list gives false.
     */
    fun isLast(book: ProtocolData.Response_400262_BookInfo): Boolean = books.lastOrNull() === book

    override fun getItemCount(): Int = books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.exit_reading_book_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = books[position]
        holder.name.text = book.bookName
        holder.author.text = book.authorName
        holder.introduce.text = book.introduce
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(book.imgUrl, holder.cover)
        // The listener is read at click time, so setting itemClickListener later still reaches
        // cards already bound.
        holder.itemView.setOnClickListener { itemClickListener?.onClick(it) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.cover)
        val name: TextView = view.findViewById(R.id.book_name)
        val author: TextView = view.findViewById(R.id.author)
        val introduce: TextView = view.findViewById(R.id.introduce)
    }
}
