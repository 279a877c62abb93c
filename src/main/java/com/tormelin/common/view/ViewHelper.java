package com.tormelin.common.view;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tormelin.R;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.widgets.GradientDrawableFactory;

/**
 * View styling shared by the screens.
 */
public class ViewHelper {
    /**
     * Gives a button the app's rounded background (radius in px): the left-to-right button
     * gradient, or the plain button colour when gradient is false.
     */
    public static void applyRoundStyle(View view, boolean gradient, int radius) {
        int left = ResourceUtils.getColor(R.color.bg_btn_left);
        int right = ResourceUtils.getColor(R.color.bg_btn_right);
        view.setBackground(gradient
                ? GradientDrawableFactory.createGradient(view.getContext(), new int[]{left, right}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, radius)
                : GradientDrawableFactory.createDrawable(view.getContext(), left, 0, 0, radius));
    }

    /**
     * The text with the parts between {braces} (or, without braces, the whole text) in the
     * colour, optionally bold; textSizePx 0 keeps the view's size. Null text gives "".
     */
    public static CharSequence highlightText(android.content.Context context, CharSequence text, int color, boolean bold,
                                             boolean underline, int textSizePx) {
        if (text == null) {
            return "";
        }
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();
        boolean braces = android.text.TextUtils.indexOf(text, '{') >= 0;
        int i = 0;
        while (i < text.length()) {
            int open = braces ? android.text.TextUtils.indexOf(text, '{', i) : i;
            int close = open < 0 ? -1 : (braces ? android.text.TextUtils.indexOf(text, '}', open) : text.length());
            if (open < 0 || close < 0) {
                builder.append(text, i, text.length());
                break;
            }
            builder.append(text, i, open);
            int start = builder.length();
            builder.append(text, braces ? open + 1 : open, close);
            int end = builder.length();
            builder.setSpan(new android.text.style.ForegroundColorSpan(color), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (underline) {
                builder.setSpan(new android.text.style.UnderlineSpan(), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textSizePx > 0) {
                builder.setSpan(new android.text.style.AbsoluteSizeSpan(textSizePx), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = braces ? close + 1 : close;
        }
        return builder;
    }

    /**
     * The text as shown: read as HTML when html is set, else as it is; then, when a colour is
     * given (not 0), its {braces} parts coloured as highlightText does.
     */
    public static CharSequence fromHtml(android.content.Context context, String text, int color, boolean bold,
                                        boolean underline, int textSizePx, boolean html) {
        if (text == null) {
            return "";
        }
        CharSequence shown = html ? android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY) : text;
        return color != 0 ? highlightText(context, shown, color, bold, underline, textSizePx) : shown;
    }
}
