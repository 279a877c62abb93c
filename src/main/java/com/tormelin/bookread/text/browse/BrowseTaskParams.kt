package com.tormelin.bookread.text.browse

/** A browse task: the page (nd action) to browse, for how long, and what to report when done. */
interface BrowseTaskParams {
    fun getSensorsData(): String?
    fun isEnabled(): Boolean
    fun getBrowsingSeconds(): Int
    fun getExtraParam(): String?
    fun getNdAction(): String?
}
