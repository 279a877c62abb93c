package com.tormelin.bookdetail.data

import com.tormelin.netprotocol.ProtocolData

/**
 * The books of the list a detail was opened from (a store block), to swipe through on the detail
 * screen and in the reader's book-list mode.
 */
object DetailHelper {
    private var books: ArrayList<BookDetailData>? = null

    val bookList: ArrayList<BookDetailData>?
        get() = books

    fun setBookList(list: List<ProtocolData.BookInfoViewDto>?) {
        books = list?.mapTo(ArrayList()) { BookDetailData(it) }
    }
}
