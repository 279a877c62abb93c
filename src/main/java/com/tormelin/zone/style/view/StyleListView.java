/*
 * Records, at each touch-down, the visible row under the finger before the list's own intercept
 * logic runs, so click handlers can fetch it later with getMotionView; setMotionView lets callers
 * clear or replace it.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The list of a style page; remembers the row a touch went down on (the motion view).
 */
public class StyleListView extends ListView {
    private View motionView;

    public StyleListView(Context context) {
        super(context);
    }

    public StyleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index, e.g. position 12 with first visible 10 is
            // child 2.
            motionView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        }
        return super.onInterceptTouchEvent(ev);
    }

    public View getMotionView() {
        return motionView;
    }

    public void setMotionView(View view) {
        motionView = view;
    }
}
