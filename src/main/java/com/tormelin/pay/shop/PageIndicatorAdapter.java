package com.tormelin.pay.shop;

import android.content.Context;
import android.widget.TextView;

import com.tormelin.zone.adapter.TextItemAdapter;

/** A pager's page dots: one per page, the selected one outlined. style: the dots' size (0 small). */
public abstract class PageIndicatorAdapter<T> extends TextItemAdapter<T, TextItemAdapter.TextHolder<T>> {
    private final int style;

    public PageIndicatorAdapter(Context context, int style) {
        super(context, null);
        this.style = style;
    }

    @Override
    protected CharSequence textOf(T item) {
        return style == 0 ? "\u2022" : "\u25cf";
    }

    @Override
    protected TextItemAdapter.TextHolder<T> newHolder(TextView view) {
        return new TextItemAdapter.TextHolder<>(view);
    }
}
