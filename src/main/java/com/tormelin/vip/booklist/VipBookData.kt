package com.tormelin.vip.booklist

/** A tab of the VIP book list (protocol 154). */
class ActiveDataHelper {
    var id: String? = null
    var name: String? = null
}

/** A book of the VIP book list (protocol 155); href is the action a tap runs. */
class ChannelInfo {
    var bookId: String? = null
    var title: String? = null
    var tags: String? = null
    var introduce: String? = null
    var cornerMark: String? = null
    var href: String? = null
    var img: String? = null
    var author: String? = null
}
