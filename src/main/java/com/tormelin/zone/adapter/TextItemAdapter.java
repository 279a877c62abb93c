/*
 * A RecyclerView adapter base that builds each item in code as a padded TextView; subclasses
 * supply an item's text (textOf) and the holder that wraps the view (newHolder). Each holder is
 * given the adapter's expose callback when it is created. On bind, the holder asks its binding
 * adapter whether the item is selected, for its text and for the click listener. It then draws a
 * white rounded background whose outline is thicker and pink when selected. expose() passes the
 * holder to the callback only once it has data.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.analytics.Exposable;
import com.tormelin.frame.Utils;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/**
 * A list of items shown as text, the selected one outlined. Each view's style_click_wrap_data tag
 * is its item, taps go to the item click listener, and a holder seen on screen is passed to the
 * expose callback.
 */
public abstract class TextItemAdapter<D, VH extends TextItemAdapter.TextHolder<D>> extends AbsRecycleViewAdapter<D, VH> {
    /**
     * May be null; holders then never report exposure.
     */
    private final ViewHolderExposeCallBack<VH> exposeCallBack;

    public TextItemAdapter(Context context, ViewHolderExposeCallBack<VH> exposeCallBack) {
        super(context);
        this.exposeCallBack = exposeCallBack;
    }

    protected abstract CharSequence textOf(D item);

    protected abstract VH newHolder(TextView view);

    /** The item views' size: a row of the list's width by default. */
    protected RecyclerView.LayoutParams itemLayoutParams() {
        // Both sizes wrap the text; subclasses override this to size the items another way.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 10dp on every side, turned into pixels for the parent's screen density.
        int pad = Utils.dpToPx(parent.getContext(), 10);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.parseColor("#333333"));
        view.setLayoutParams(itemLayoutParams());
        VH holder = newHolder(view);
        // Set after newHolder, so subclass constructors need not pass it along.
        holder.exposeCallBack = exposeCallBack;
        return holder;
    }

    public static class TextHolder<D> extends AbsRecycleViewHolder<D> implements Exposable {
        /**
         * The last bound item and position; data is null until the first bind, which expose
         * depends on.
         */
        private D data;
        private int position;
        @SuppressWarnings("rawtypes")
        ViewHolderExposeCallBack exposeCallBack;

        public TextHolder(TextView itemView) {
            super(itemView, 0);
        }

        public D getData() {
            return data;
        }

        public int getDataPosition() {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindData(D data, int position) {
            this.data = data;
            this.position = position;
            // The holder reads selection, text and the click listener from the adapter it is bound
            // to, so it only works under a TextItemAdapter.
            TextItemAdapter<D, ?> adapter = (TextItemAdapter<D, ?>) getBindingAdapter();
            TextView view = (TextView) itemView;
            boolean selected = adapter.isSelected(data);
            view.setText(adapter.textOf(data));
            view.setSelected(selected);
            // The outline depends on selection, so each bind builds its own background: 6dp
            // corners, with a 2dp pink stroke when selected and a 1dp grey one otherwise.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(Utils.dpToPx(view.getContext(), 6));
            bg.setStroke(Utils.dpToPx(view.getContext(), selected ? 2 : 1), Color.parseColor(selected ? "#ff5a92" : "#dddddd"));
            view.setBackground(bg);
            // The shared click listener finds which item was tapped from this tag alone.
            view.setTag(R.id.style_click_wrap_data, data);
            view.setOnClickListener(adapter.itemClickListener);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void expose() {
            // Nothing is reported before the first bind or when no callback was given.
            if (exposeCallBack != null && data != null) {
                exposeCallBack.onHolderExpose(this);
            }
        }
    }
}
