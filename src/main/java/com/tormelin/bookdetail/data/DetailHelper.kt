package com.tormelin.bookdetail.data

/** The list of books the detail screen hands to the reader for its book-list mode (receptpage 2). */
object DetailHelper {
    var bookList: ArrayList<BookDetailData>? = null
}
