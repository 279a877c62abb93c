/*
 * A FrameLayout that turns a downward drag, begun while its content cannot scroll further up, into
 * a pull. The pull resizes a header at the top and shifts every other child down by the same
 * amount. onInterceptTouchEvent decides when a drag becomes a pull; onTouchEvent then follows it
 * and, on a release past the threshold, enters the refreshing state and calls the listener, which
 * ends that state through onRefreshComplete. initRefreshHeader must be called before any pull can
 * start.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.Utils;

/**
 * A container with pull-down-to-refresh: pulling its content down from the top shows a header,
 * and releasing it far enough starts a refresh until onRefreshComplete.
 */
public class RefreshGroup extends FrameLayout {
    /** Modes: pull down (1), pull up (2), or both (3); only pulling down refreshes. */
    public static final int MODE_PULL_DOWN = 1;

    public interface OnHeaderViewRefreshListener {
        void onRefresh();

        /** How far (px) the header is pulled. */
        void onScrollChanged(int offset);
    }

    private TextView headerView;
    private OnHeaderViewRefreshListener refreshListener;
    /**
     * Bit flags, with 0 by default; canPull checks only the MODE_PULL_DOWN bit, so 1 and 3 allow
     * pulling while 0 and 2 do not.
     */
    private int mode;
    private boolean refreshEnabled = true;
    /**
     * True from a release past the threshold until onRefreshComplete; while it is set, no new pull
     * starts and the header shows the refreshing text.
     */
    private boolean refreshing;
    /**
     * True once the current gesture has been taken over as a pull; cleared on each ACTION_DOWN and
     * on release.
     */
    private boolean pulling;
    private float downY;
    /**
     * The current header height in px, set only through showHeader.
     */
    private int offset;
    private final int touchSlop;
    private final int threshold;

    public RefreshGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp is both the height a pull must reach to refresh and the height the header holds
        // while refreshing.
        threshold = Utils.dpToPx(context, 60f);
    }

    /** Adds the header shown while pulling and refreshing. */
    protected void initRefreshHeader() {
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        // The header starts at height 0 and GONE; showHeader changes both as the pull goes on.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnHeaderViewRefreshListener(OnHeaderViewRefreshListener listener) {
        this.refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshEnable(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Collapses the header and moves the content back to 0.
        showHeader(0);
    }

    public void setHeaderViewMarginTop(int margin) {
        // Does nothing until initRefreshHeader has added the header.
        if (headerView != null) {
            ((MarginLayoutParams) headerView.getLayoutParams()).topMargin = margin;
            headerView.requestLayout();
        }
    }

    /** The scrolling content a pull is checked against. */
    protected View findTouchTarget(ViewGroup parent, MotionEvent ev) {
        // By default, the last child added, or null when there are no children.
        return parent.getChildCount() > 0 ? parent.getChildAt(parent.getChildCount() - 1) : null;
    }

    private boolean canPull(MotionEvent ev) {
        if (!refreshEnabled || refreshing || headerView == null || (mode & MODE_PULL_DOWN) == 0) {
            return false;
        }
        View target = findTouchTarget(this, ev);
        // canScrollVertically(-1) is true while the content can still scroll up, so a pull may
        // begin only at its top or when there is no target.
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts afresh: downY is the origin for both the slop check and the
                // header height.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The move must go down by more than touchSlop from the down point; with a slop of
                // 8px, a 10px move passes. An upward move never starts a pull.
                if (!pulling && ev.getY() - downY > touchSlop && canPull(ev)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children, so the following events
        // arrive in onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When there is no pull, it behaves as a plain FrameLayout.
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header grows by half the finger's travel and never goes below 0: a 150px
                // drag gives a 75px header.
                showHeader((int) Math.max(0, (ev.getY() - downY) / 2));
                if (refreshListener != null) {
                    refreshListener.onScrollChanged(offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancel never refreshes, even past the threshold. At density 2 the threshold is
                // 120px, which a 240px drag reaches.
                if (offset >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // refreshing is set before showHeader, so the header shows the refreshing text
                    // at the held threshold height.
                    refreshing = true;
                    showHeader(threshold);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    // A short pull or a cancel collapses the header.
                    showHeader(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void showHeader(int height) {
        // offset is set before the null check, so it matches the latest requested height even when
        // there is no header.
        offset = height;
        if (headerView == null) {
            return;
        }
        // The text follows the state: refreshing comes first, then release_to_refresh at or past
        // the threshold, and otherwise pull_to_refresh.
        headerView.setText(refreshing ? R.string.refreshing : height >= threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
        headerView.getLayoutParams().height = height;
        headerView.setVisibility(height > 0 ? VISIBLE : GONE);
        headerView.requestLayout();
        // Every child except the header moves down by the same height, so the content sits just
        // below the header.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                getChildAt(i).setTranslationY(height);
            }
        }
    }
}
