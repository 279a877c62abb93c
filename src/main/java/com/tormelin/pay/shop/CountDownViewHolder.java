package com.tormelin.pay.shop;

import android.view.View;
import android.widget.TextView;

import com.tormelin.R;

import java.util.Locale;

/**
 * A pay screen's offer countdown text (HH:MM:SS left); found again from the screen's layout with
 * of(root). style: 0 plain.
 */
public class CountDownViewHolder {
    private final int style;
    private TextView view;

    public CountDownViewHolder(int style) {
        this.style = style;
    }

    public void bind(TextView view) {
        this.view = view;
        view.setTag(R.id.count_down_holder, this);
        view.setVisibility(View.GONE);
    }

    /** The countdown bound in this layout, or null. */
    public static CountDownViewHolder of(View root) {
        if (root == null) {
            return null;
        }
        View view = root.findViewById(R.id.count_down);
        return view == null ? null : (CountDownViewHolder) view.getTag(R.id.count_down_holder);
    }

    public void show(long millisLeft) {
        long s = (millisLeft + 999) / 1000;
        view.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60));
        view.setVisibility(View.VISIBLE);
    }

    public void finish() {
        view.setVisibility(View.GONE);
    }
}
