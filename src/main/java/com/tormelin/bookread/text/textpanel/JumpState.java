package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.util.TypedValue;

/**
 * The pull past the top of the text in scroll mode: how far it went (scrollTop, negative), an
 * offset still to be taken back on release, and the handler message the pull sends on release
 * (type; -1001 sends none). Pulling further than threshold asks for the content before.
 */
public class JumpState {
    public static final int TYPE_NONE = -1001;

    private final int threshold;
    private int offset;
    private int scrollTop;
    private int type = TYPE_NONE;

    public JumpState(Context context) {
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    }

    public int getThreshold() {
        return threshold;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
