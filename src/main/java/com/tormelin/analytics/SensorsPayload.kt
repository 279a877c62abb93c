/*
 * Holds optional properties of a tracked click or exposure and copies the ones that are set into a
 * Bundle. The Builder wraps a single instance, which build returns, so setPosition changes that
 * same object.
 */
package com.tormelin.analytics

import android.os.Bundle

/** Extra properties of a tracked click or exposure. */
class SensorsPayload {
    var subtitle: String? = null

    /**
     * Only non-null fields and a position above zero are written, so unset keys are left out
     * rather than stored as null. For example, a contentList of ["a","b"] becomes "a,b".
     */
    fun toBundle(into: Bundle) {
        subtitle?.let { into.putString("subtitle", it) }
        title?.let { into.putString("title", it) }
        buttonName?.let { into.putString("button_name", it) }
        elementName?.let { into.putString("element_name", it) }
        contentList?.let { into.putString("content_list", it.joinToString(",")) }
        // The default of zero means no position, so zero is never sent.
        if (position > 0) into.putInt("position", position)
        sensorsData?.let { into.putString("sensors_data", it) }
        bookId?.let { into.putString("book_id", it) }
    }

    class Builder {
        @JvmField
        val payload = SensorsPayload()

        fun build(): SensorsPayload = payload

        fun setPosition(position: Int): Builder = apply { payload.position = position }
    }

    var title: String? = null
    var buttonName: String? = null
    var elementName: String? = null
    var contentList: List<String>? = null
    var position: Int = 0
    var sensorsData: String? = null
    var bookId: String? = null
}
