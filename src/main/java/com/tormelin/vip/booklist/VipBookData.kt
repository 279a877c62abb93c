package com.tormelin.vip.booklist

/** A tab of the VIP book list (protocol 154). */
class ActiveDataHelper {
    var id: String? = null
    var name: String? = null
}

/** A book of the VIP book list (protocol 155); href is the action a tap runs. */
class ChannelInfo {
    var bookId: Long = 0
    var title: String? = null
    var tags: ArrayList<String>? = null
    var introduce: String? = null
    var cornerMark: String? = null
    var href: String? = null
    var img: String? = null
    var author: String? = null
}
