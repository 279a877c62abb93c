package com.tormelin.zone.adapter.creator.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/** A pager's page change, told once the page is selected (onPageChanged). */
public abstract class OnPageChangeCallBack2 extends ViewPager2.OnPageChangeCallback {

    /** Told when the pager's height followed its page. */
    public interface OnViewPage2HeightChangedListener {
        void onViewPage2HeightChanged(float height);
    }

    public abstract void onPageChanged(int position);

    @Override
    public void onPageSelected(int position) {
        onPageChanged(position);
    }

    /**
     * Fits the pager's height to the page at position (measured at the pager's width); the
     * listener is told when the height changed.
     */
    public static void updateHeight(ViewPager2 pager, int position, OnViewPage2HeightChangedListener listener) {
        if (pager == null || pager.getChildCount() == 0 || !(pager.getChildAt(0) instanceof RecyclerView)) {
            return;
        }
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null || pager.getWidth() == 0) {
            return;
        }
        View page = holder.itemView;
        page.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = page.getMeasuredHeight();
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        if (params == null || params.height == height) {
            return;
        }
        params.height = height;
        pager.setLayoutParams(params);
        if (listener != null) {
            listener.onViewPage2HeightChanged(height);
        }
    }
}
