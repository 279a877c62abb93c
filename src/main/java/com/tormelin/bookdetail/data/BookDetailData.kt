package com.tormelin.bookdetail.data

/** A book as the detail screen shows it; the reader's book-list mode reads the id and name. */
open class BookDetailData {
    var bookId: Long = 0
    var bookName: String? = null
}
