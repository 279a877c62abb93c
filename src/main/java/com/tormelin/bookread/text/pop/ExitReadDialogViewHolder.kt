package com.tormelin.bookread.text.pop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.tormelin.R
import com.tormelin.bookread.text.ExitReadingPopupWindow
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter

/**
 * Base of the exit-reading dialogs: [createView] inflates layoutRes, then asks 400262 for books
 * to recommend after the chapter's book. Until a valid reply with books comes, [response] is
 * [emptyResponse]; a reply without books or an error goes to [onNoData].
 */
abstract class ExitReadDialogViewHolder(
    @JvmField val activity: FragmentActivity,
    private val layoutRes: Int,
    @JvmField val bookChapter: BookChapterInfo?,
    @JvmField val listener: ExitReadingPopupWindow.Listener?
) {
    @JvmField
    val emptyResponse = ProtocolData.Response_400262().apply { books = ArrayList() }
    var response: ProtocolData.Response_400262? = emptyResponse
    var view: View? = null

    abstract fun onViewCreated(view: View)

    abstract fun onDataLoaded(view: View?, it: ProtocolData.Response_400262?)

    abstract fun onNoData()

    /** The dialog was hidden. */
    abstract fun onHide()

    open fun isResponseValid(response: ProtocolData.Response_400262?): Boolean = response != null

    fun createView(parent: ViewGroup?): View {
        val root = LayoutInflater.from(activity).inflate(layoutRes, parent, false)
        view = root
        onViewCreated(root)
        load()
        return root
    }

    private fun load() {
        val builder = HttpHelper.instance.newBuilder<ProtocolData.Response_400262>()
        builder.responseClass = ProtocolData.Response_400262::class.java
        builder.requestCode = 400262
        builder.url = NetWriter().append("BookId", bookChapter?.bookId).url(400262)
        builder.callback = object : HttpCallback<ProtocolData.Response_400262>() {
            override fun onPulled(data: ProtocolData.Response_400262?) {
                if (isResponseValid(data) && !data!!.books.isNullOrEmpty()) {
                    response = data
                    onDataLoaded(view, data)
                } else {
                    onNoData()
                }
            }

            override fun onError(code: Int, error: Throwable?) {
                onNoData()
            }
        }
        builder.request()
    }

    /** A real book (the guide card made on the device has bookId -1). */
    fun isValidBook(book: ProtocolData.Response_400262_BookInfo?): Boolean = book != null && book.bookId > 0

    fun isHiddenBook(book: ProtocolData.Response_400262_BookInfo): Boolean = !isValidBook(book)

    /** Shows the layout's "nothing to recommend" text in place of the cards. */
    fun showNoData() {
        view?.findViewById<View>(R.id.no_data)?.visibility = View.VISIBLE
    }
}
