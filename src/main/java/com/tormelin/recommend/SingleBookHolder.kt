package com.tormelin.recommend

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.tormelin.R
import com.tormelin.analytics.TrackElement
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.netprotocol.ProtocolData

/**
 * The sheet's one-book layout (style H11): the first recommended book's cover, name and
 * introduction, above its first chapter (filled through the content callback). Hidden for other
 * styles.
 */
class SingleBookHolder(
    private val view: NestedScrollView,
    private val callBack: RecommendDialog.ContentCallBack,
    private val bookId: String,
    private val element: TrackElement
) {
    var singleBook = false

    private val cover: ImageView = view.requireViewById(R.id.single_cover)
    private val name: TextView = view.requireViewById(R.id.single_name)
    private val introduce: TextView = view.requireViewById(R.id.single_introduce)

    fun bindData(data: ProtocolData.Response151) {
        val book = data.bookInfo?.books?.firstOrNull()
        view.visibility = if (singleBook && book != null) View.VISIBLE else View.GONE
        if (!singleBook || book == null) return
        name.text = book.title
        introduce.text = book.introduce
        cover.setImageResource(R.drawable.store_cover_default)
        if (!book.img.isNullOrEmpty()) {
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(book.img, cover)
        }
        callBack.updateContent(book)
    }

    /** Back to the top of the book. */
    fun reset() {
        view.scrollTo(0, 0)
    }
}
