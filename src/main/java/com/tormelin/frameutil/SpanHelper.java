package com.tormelin.frameutil;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;

/** Styled texts: a size and typeface over a text, or a style (colour, strike-through, size) over a range. */
public class SpanHelper {

    /** A style for createStyleSpan: color 0 keeps the text colour, sizeScale 0 keeps the size. */
    public static class SpanStyle {
        public final int typeface;
        public int color;
        public boolean strikeThrough;
        public float sizeScale;

        /** typeface: Typeface.NORMAL, BOLD, ... */
        public SpanStyle(int typeface) {
            this.typeface = typeface;
        }
    }

    /** The whole text at sizeScale of its size, in the colour (0: kept) and typeface style. */
    public static CharSequence createSizeStyleSpan(Context context, CharSequence text, float sizeScale, int color, int typeface) {
        SpanStyle style = new SpanStyle(typeface);
        style.color = color;
        style.sizeScale = sizeScale;
        return createStyleSpan(text, null, style, -1);
    }

    /**
     * The text styled up to end (-1: its end). The click listener is not used by a plain text
     * view and may be null.
     */
    public static CharSequence createStyleSpan(CharSequence text, View.OnClickListener click, SpanStyle style, int end) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        int to = end < 0 || end > text.length() ? text.length() : end;
        if (style.color != 0) {
            span.setSpan(new ForegroundColorSpan(style.color), 0, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.strikeThrough) {
            span.setSpan(new StrikethroughSpan(), 0, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.sizeScale > 0) {
            span.setSpan(new RelativeSizeSpan(style.sizeScale), 0, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.typeface != 0) {
            span.setSpan(new StyleSpan(style.typeface), 0, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
