package com.tormelin.welfare.dialog

/** The exposure type the browse tip reports itself under. */
object ExposureTypeHelper {
    fun getType(): String = "browse_third_page_tip"
}
