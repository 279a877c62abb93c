/*
 * A horizontally scrolling strip of tab labels, one for each entry passed to setTabs and each
 * inflated from pager_tab_item. A tap on a label records the element with the analytics helper,
 * selects the label through setCurrentItem, and then calls the listener with the label's index.
 * setCurrentItem can also be called directly: it marks only the label at that index as selected
 * and scrolls it into view. setTabs must run first, or there are no labels to select.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsHelper;
import com.tormelin.frame.Utils;

import java.util.List;

/**
 * A row of tabs over a pager: one label per tab (with its icon and badge count when it has them),
 * the current one selected; a tap selects a tab and tells the listener.
 */
public class PagerTabIndicator extends HorizontalScrollView {

    /** One tab: its title, icon and badge count (0 for none). */
    public static class PagerTab {
        public final String title;
        public final int iconRes;
        public final int badge;

        public PagerTab(String title, int iconRes, int badge) {
            this.title = title;
            this.iconRes = iconRes;
            this.badge = badge;
        }

        /** Where the tab's clicks are tracked; none by default. */
        public String getTrackPosition() {
            // Subclasses can override this to give a position; the click handler passes the value
            // straight to trackElement, including the null returned here.
            return null;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /**
     * The labels are its direct children, so a child's index equals its tab's index.
     */
    private final LinearLayout tabsView;
    private OnTabClickListener listener;

    public PagerTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsView = new LinearLayout(context);
        addView(tabsView);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setTabs(List<? extends PagerTab> tabs) {
        // Rebuilds from scratch: old labels and their handlers are dropped, and no label is
        // selected until setCurrentItem is called.
        tabsView.removeAllViews();
        int padding = Utils.dpToPx(getContext(), 12f);
        for (int i = 0; i < tabs.size(); i++) {
            // These are final copies, so each click listener keeps its own tab's index and data
            // instead of the loop counter.
            final int index = i;
            final PagerTab tab = tabs.get(i);
            TextView label = (TextView) View.inflate(getContext(), R.layout.pager_tab_item, null);
            // The badge follows after a space; for example, title "News" with badge 3 shows "News
            // 3". A badge of 0 or less shows only the title.
            label.setText(tab.badge > 0 ? tab.title + " " + tab.badge : tab.title);
            // An iconRes of 0 leaves the label with no left icon.
            label.setCompoundDrawablesWithIntrinsicBounds(tab.iconRes, 0, 0, 0);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.trackElement(v, tab.getTrackPosition(), null, false, null);
                    // The tab is selected before the listener runs, so the listener sees the
                    // tapped tab already selected.
                    setCurrentItem(index);
                    if (listener != null) {
                        listener.onTabClick(index);
                    }
                }
            });
            tabsView.addView(label);
        }
    }

    public void setCurrentItem(int index) {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            tabsView.getChildAt(i).setSelected(i == index);
        }
        // getChildAt returns null for an index outside the children, such as -1, so no scroll
        // happens; the loop above has then left every label unselected.
        View current = tabsView.getChildAt(index);
        if (current != null) {
            // Scrolls until the label's left edge meets the strip's left edge, as far as the
            // scroll range allows.
            smoothScrollTo(current.getLeft(), 0);
        }
    }
}
