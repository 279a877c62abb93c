package com.tormelin.welfare.adapter

import com.tormelin.netprotocol.ProtocolData

/** A row of a book-list module: its title ([TYPE_TITLE]) or one of its books ([TYPE_BOOK]). */
class BookItem(val itemType: Int, val title: String?, val book: ProtocolData.BookInfoViewDto?) {
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_BOOK = 2

        /** The list's title row (when it has a title) and a row per book, added to items. */
        @JvmStatic
        fun fill(items: ArrayList<BookItem>, dto: ProtocolData.BookListViewDto, skipTitle: Boolean, withEmpty: Boolean) {
            val books = dto.books ?: arrayListOf()
            if (books.isEmpty() && !withEmpty) return
            if (!skipTitle && !dto.title.isNullOrEmpty()) items.add(BookItem(TYPE_TITLE, dto.title, null))
            books.forEach { items.add(BookItem(TYPE_BOOK, it.title, it)) }
        }
    }
}
