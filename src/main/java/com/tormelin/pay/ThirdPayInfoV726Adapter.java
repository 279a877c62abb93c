/*
 * Shows each way to pay as a padded, centred TextView built in code. onCreateViewHolder sizes the
 * padding by ViewSize. bindData sets the text and draws a rounded white background whose outline
 * follows the base adapter's isSelected for the item. It also stores the ThirdPayInfo as the
 * view's tag for the click listener.
 */
package com.tormelin.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.frame.Utils;
import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/**
 * The ways to pay as a row of buttons, the selected one outlined; each button's tag is its
 * ThirdPayInfo. showTag: whether a way's channel name is shown under its title; clickable: whether
 * taps reach the item click listener.
 */
public class ThirdPayInfoV726Adapter extends AbsRecycleViewAdapter<ThirdPayInfo, ThirdPayInfoV726Adapter.PayViewHolder> {
    public enum ViewSize {
        SMALL, LARGE
    }

    private final ViewSize viewSize;
    private final boolean clickable;
    /**
     * This is read only in bindData, so a change shows only on views bound after it.
     */
    public boolean showTag = true;

    public ThirdPayInfoV726Adapter(Context context, ViewSize viewSize, boolean clickable) {
        super(context);
        this.viewSize = viewSize;
        this.clickable = clickable;
    }

    @NonNull
    @Override
    public PayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // SMALL gives 8 dp and LARGE 12 dp on the sides; top and bottom get half of that in
        // pixels, for example 12 dp sides with 6 dp above and below.
        int pad = Utils.dpToPx(parent.getContext(), viewSize == ViewSize.SMALL ? 8 : 12);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        return new PayViewHolder(view);
    }

    public class PayViewHolder extends AbsRecycleViewHolder<ThirdPayInfo> {
        PayViewHolder(TextView itemView) {
            super(itemView, 0);
        }

        @Override
        public void bindData(ThirdPayInfo data, int position) {
            TextView view = (TextView) itemView;
            // The channel name goes on a second line only when showTag is on and the name is
            // non-null; otherwise only the title is shown.
            view.setText(showTag && data.payment_Channel != null ? data.title + "\n" + data.payment_Channel : data.title);
            boolean selected = isSelected(data);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(Utils.dpToPx(view.getContext(), 6));
            bg.setStroke(Utils.dpToPx(view.getContext(), selected ? 2 : 1), Color.parseColor(selected ? "#ff5a92" : "#dddddd"));
            view.setBackground(bg);
            view.setSelected(selected);
            view.setTag(data);
            // When the adapter is not clickable the listener is set to null, so taps on a way to
            // pay reach nothing.
            view.setOnClickListener(clickable ? itemClickListener : null);
        }
    }
}
