package com.tormelin.bookdetail.data

import com.tormelin.netprotocol.ProtocolData

/**
 * The list of books a book's detail was opened from (a store block), for moving between them.
 */
object DetailHelper {
    var bookList: ArrayList<ProtocolData.BookInfoViewDto>? = null
}
