package com.tormelin.welfare.dialog

/** A page to browse for a reward, whatever offers it (a task, an ad, an unlock). */
interface BrowseInfo {
    fun isAdMissing(): Boolean
    fun getBrowsingSeconds(): Int
    fun getExtraParam(): String?
    fun getNdAction(): String?
    fun getSensorsData(): String?
}
