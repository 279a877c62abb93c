package com.tormelin.common.view

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

/** A text style applied to a whole text or to its highlighted parts. */
object SpanTextUtils {
    class SpanStyle(val typeface: Int) {
        var color = 0
        /** Size relative to the surrounding text; 0 keeps it. */
        var relative = 0f

        fun applyTo(text: SpannableString, start: Int, end: Int) {
            if (start >= end) return
            if (color != 0) text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (relative > 0f) text.setSpan(RelativeSizeSpan(relative), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (typeface != 0) text.setSpan(StyleSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** text styled from index start (0) to end (-1: the end of the text). */
    @JvmStatic
    fun buildStyledText(text: CharSequence?, prefix: CharSequence?, style: SpanStyle, end: Int): CharSequence {
        val whole = SpannableString((prefix ?: "").toString() + (text ?: ""))
        style.applyTo(whole, prefix?.length ?: 0, if (end < 0) whole.length else minOf(end, whole.length))
        return whole
    }
}
