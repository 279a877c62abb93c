package com.tormelin.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.Utils;

/**
 * The store's countdown: the time on a rounded background of its own colour, the day count with
 * its own text size and colour.
 */
public class CustomCountDowView extends CountdownView {
    private int suffixTextColor;
    private int wordDayTextSize;

    public CustomCountDowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeBgColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(Utils.dpToPx(getContext(), 3f));
        setBackground(background);
    }

    public void setSuffixTextColor(int color) {
        this.suffixTextColor = color;
    }

    public void setWordDayTextSize(int px) {
        this.wordDayTextSize = px;
    }

    @Override
    protected CharSequence formatDays(long days, String time) {
        String day = days + "d ";
        SpannableString text = new SpannableString(day + time);
        if (wordDayTextSize > 0) {
            text.setSpan(new AbsoluteSizeSpan(wordDayTextSize), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (suffixTextColor != 0) {
            text.setSpan(new ForegroundColorSpan(suffixTextColor), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (wordTextColor != 0) {
            text.setSpan(new ForegroundColorSpan(wordTextColor), day.length() - 2, day.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private int wordTextColor;

    /** The colour of the time digits. */
    public void setTimeTextColor(int color) {
        setTextColor(color);
    }

    /** The colour of the day unit ("d"). */
    public void setWordTextColor(int color) {
        this.wordTextColor = color;
    }

    /** Room left and right of the countdown text, in px. */
    public void setDayWordTxtPaddingLR(int left, int right) {
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
    }

    /** The time's background at least this wide (px). */
    public void setTimeBgWidth(int px) {
        setMinWidth(px);
    }
}
