package com.tormelin.common.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import java.util.regex.Matcher
import java.util.regex.Pattern

/** Backgrounds built in code. */
object ViewStyleUtils {
    /** A button's background: a rounded rectangle (radius px), solid or for a gradient (colors set later). */
    @JvmStatic
    fun createDefaultButtonBg(context: Context?, rounded: Boolean, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = if (rounded) radius.toFloat() else 0f
        }

    /*
     * Styled texts from the server's texts: a part between braces, e.g. "Watch {3} videos", is the
     * highlighted part (the braces are not shown); spans the text already has are kept.
     */
    /** Where a task subhead gets its gift icon: before its first number. */
    @JvmField
    val subheadPattern: Pattern = Pattern.compile("\\d+")

    @JvmStatic
    fun highlightText(context: Context?, text: CharSequence?, color: Int, bold: Boolean, italic: Boolean, sizePx: Int): CharSequence =
        highlight(text) { b, s, e -> style(b, s, e, color, bold, italic, sizePx) }

    @JvmStatic
    fun highlightText(context: Context?, text: CharSequence?, color: Int, sizePx: Float, bold: Boolean, italic: Boolean): CharSequence =
        highlightText(context, text, color, bold, italic, sizePx.toInt())

    @JvmStatic
    fun highlightText(text: CharSequence?, style: SpanTextUtils.SpanStyle): CharSequence =
        highlight(text) { b, s, e ->
            val part = SpannableString(b.subSequence(s, e))
            style.applyTo(part, 0, part.length)
            b.replace(s, e, part)
        }

    private fun style(b: SpannableStringBuilder, s: Int, e: Int, color: Int, bold: Boolean, italic: Boolean, sizePx: Int) {
        if (color != 0) b.setSpan(ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val face = (if (bold) Typeface.BOLD else 0) or (if (italic) Typeface.ITALIC else 0)
        if (face != 0) b.setSpan(StyleSpan(face), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (sizePx > 0) b.setSpan(AbsoluteSizeSpan(sizePx), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private inline fun highlight(text: CharSequence?, apply: (SpannableStringBuilder, Int, Int) -> Unit): CharSequence {
        val b = SpannableStringBuilder(text ?: "")
        var from = 0
        while (true) {
            val open = b.indexOf('{', from)
            if (open < 0) break
            val close = b.indexOf('}', open + 1)
            if (close < 0) break
            b.delete(close, close + 1)
            b.delete(open, open + 1)
            apply(b, open, close - 1)
            from = close - 1
        }
        return b
    }

    /** The drawable before (position 0) or after (otherwise) the text, a space apart. */
    @JvmStatic
    fun wrapDrawable(text: CharSequence?, position: Int, drawable: Drawable?): CharSequence {
        val body = text ?: ""
        drawable ?: return body
        if (drawable.bounds.isEmpty) drawable.setBounds(0, 0, drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1))
        val icon = SpannableString("<img>")
        icon.setSpan(CenteredImageSpan(drawable), 0, icon.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return if (position == 0) SpannableStringBuilder(icon).append(" ").append(body)
        else SpannableStringBuilder(body).append(" ").append(icon)
    }

    @JvmStatic
    fun findPatternMatcher(text: CharSequence?, pattern: Pattern): Matcher? = text?.let { pattern.matcher(it) }

    /** The drawable inserted at index, followed (addSpace) by a space. */
    @JvmStatic
    fun insertDrawableAt(text: CharSequence, index: Int, drawable: Drawable, before: Boolean, after: Boolean, addSpace: Boolean): CharSequence {
        val icon = SpannableString("<img>")
        icon.setSpan(CenteredImageSpan(drawable), 0, icon.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val insert = SpannableStringBuilder(if (before) " " else "").append(icon).append(if (after || addSpace) " " else "")
        return SpannableStringBuilder(text).insert(index.coerceIn(0, text.length), insert)
    }

    /** An action button: white text on a rounded pink background, dimmer at night. */
    @JvmStatic
    fun styleActionButton(button: android.widget.TextView, dayMode: Boolean, radius: Int) {
        button.setTextColor(if (dayMode) android.graphics.Color.WHITE else 0xDEFFFFFF.toInt())
        button.background = createDefaultButtonBg(button.context, true, radius).apply {
            setColor(if (dayMode) 0xFFF94798.toInt() else 0xFFC7397A.toInt())
        }
    }
}
