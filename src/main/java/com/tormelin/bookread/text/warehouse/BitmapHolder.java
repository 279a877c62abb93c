package com.tormelin.bookread.text.warehouse;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.text.textpanel.PageBitmap;

/**
 * Shows one page. The page bound to it (setPage) is taken over for drawing on update(), so a
 * turn animation keeps drawing the pages it started with while the slots move underneath.
 */
public class BitmapHolder {
    private PageBitmap page;
    private PageBitmap shown;
    private boolean dirty;
    private boolean paused;

    public void setPage(PageBitmap page) {
        this.page = page;
        dirty = true;
        if (shown == null) {
            shown = page;
        }
    }

    /** The page bound to this holder. */
    public PageBitmap getPage() {
        return page;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Takes the bound page for drawing when it changed, or always with force. */
    public void update(boolean force) {
        if (!paused && (dirty || force)) {
            shown = page;
            dirty = false;
        }
    }

    /** Whether the page it draws is laid out. */
    public boolean isReady() {
        return shown != null && shown.ready;
    }

    public PageBitmap getShownPage() {
        return shown;
    }

    public void draw(Canvas canvas, float x, float y, Paint paint) {
        if (shown != null) {
            shown.draw(canvas, paint, x, y);
        }
    }

    /** A touch starts: draw the current page from now on. */
    public void onTouchDown() {
        update(false);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        update(true);
    }

    public void release() {
        page = null;
        shown = null;
        dirty = false;
    }
}
