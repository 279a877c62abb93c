/*
 * Lists the recommended books when multBook is set, and tracks the highlighted one in selected.
 * bindData and row taps both go through select, which redraws the rows so only the selected one is
 * tinted and then hands that book to the callback. multBook has to be set before bindData reads
 * it.
 */
package com.tormelin.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.R
import com.tormelin.analytics.TrackElement
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.netprotocol.ProtocolData

/**
 * The sheet's several-books layout (style H12): the recommended books in a list, the first chosen
 * at first; a tap chooses a book (told through the content callback). Hidden for other styles.
 */
class MultBookHolder(
    private val view: RecyclerView,
    private val callBack: RecommendDialog.ContentCallBack,
    private val bookId: String,
    private val element: TrackElement
) {
    /**
     * False keeps the list hidden and leaves the books unchanged.
     */
    var multBook = false

    private var books: List<ProtocolData.BookDto> = emptyList()
    private var selected = 0

    private inner class BookCell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.requireViewById(R.id.item_cover)
        val name: TextView = itemView.requireViewById(R.id.item_name)
        val introduce: TextView = itemView.requireViewById(R.id.item_introduce)
    }

    private val adapter = object : RecyclerView.Adapter<BookCell>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BookCell(LayoutInflater.from(parent.context).inflate(R.layout.recommend_book_item, parent, false))

        override fun getItemCount() = books.size

        override fun onBindViewHolder(cell: BookCell, position: Int) {
            val book = books[position]
            cell.name.text = book.title
            cell.introduce.text = book.introduce
            // The default cover goes in first so a recycled row never keeps another book's cover;
            // it also stays when the book has no image.
            cell.cover.setImageResource(R.drawable.store_cover_default)
            if (!book.img.isNullOrEmpty()) {
                DrawablePulloverFactory.createDrawablePullover().pullForImageView(book.img, cell.cover)
            }
            // Transparent (0) for the other rows, which also clears a highlight left on a recycled
            // row.
            cell.itemView.setBackgroundColor(
                if (position == selected) ContextCompat.getColor(cell.itemView.context, R.color.recommend_selected) else 0
            )
            // The position is read at tap time, and it is -1 once the row has left the adapter;
            // select ignores any index outside books.
            cell.itemView.setOnClickListener { select(cell.bindingAdapterPosition) }
        }
    }

    init {
        view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = adapter
    }

    private fun select(position: Int) {
        if (position !in books.indices) return
        selected = position
        adapter.notifyDataSetChanged()
        callBack.updateContent(books[position])
    }

    fun bindData(data: ProtocolData.Response151) {
        val list = data.bookInfo?.books.orEmpty()
        // Visibility is set before the early return, so an empty list hides the view while the
        // earlier books stay in place.
        view.visibility = if (multBook && list.isNotEmpty()) View.VISIBLE else View.GONE
        if (!multBook || list.isEmpty()) return
        books = list
        select(0)
    }
}
