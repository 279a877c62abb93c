/*
 * Maps touches on the reading view's pages to chapter positions and keeps one selected range
 * [begin, end) in one chapter, which it pushes to the view and BookNoteHelper as the current note.
 * A long press goes through selectParagraph, and a tap on a saved note through startSelection(x,
 * y); both end in select. A touch down goes to startSelection(MotionEvent, boolean), which may
 * pick a handle, and onHandleTouch then moves it through onTouchMove until up or cancel. Drawing
 * and handle geometry come from forEachLine, which works out the selected lines from the current
 * pages on every call instead of storing them.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.BookNoteHelper;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;

/**
 * Text selection for notes: a long press selects a paragraph, the two handles at its ends can be
 * dragged, and the selected range (chapter positions [begin, end) in one chapter) is the current
 * note (BookNoteHelper). Draws the selection and its handles over the pages.
 */
public class NoteProcessHelper {

    /** What the helper needs from the reading view. */
    public interface InterfaceForNote {
        float getScrollPosition();

        Paint getTextPaint();

        CircularArray<PageBitmap> getPageBitmaps();

        void removeCallback(Runnable runnable);

        TextDraw.PageInfo getPageInfo(float offset, boolean isPreLoading);

        int getInvalidOffset();

        int getPageCount();

        Context getContext();

        int getHeight();

        int getScreenHeight();

        int getScreenWidth();

        boolean isWiderThanContent();

        TextDraw.BitmapParaInfo getBitmapParaInfo(float offset);

        void invalidate();

        void sendMessage(int what);

        TextDraw.PageInfo findPageInfo(float offset);

        boolean isAtEnd();

        void setLoading(boolean loading);

        float getFirstLineBottom();

        int getLineMode();

        void notifyPageChanged();

        View getView();

        int getContentHeight();

        float getPageOffset(int pageIndex);

        void setCurrentNote(BookNoteBean bean, BookChapterInfo bookChapterInfo);
    }

    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_BEGIN = 1;
    private static final int HANDLE_END = 2;

    /**
     * Supplies the pages, text paint and sizes, and receives the note on every change of the
     * range.
     */
    private final InterfaceForNote view;
    /**
     * Translucent fill shared by the selection rectangles and the handle circles.
     */
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by select and cleared by clear; while false forEachLine draws and measures nothing.
     */
    public boolean selecting;
    public boolean isProcessing;
    /** The selection is laid out and can be drawn. */
    public boolean ready;
    /**
     * Reported by isActive and reset by clear.
     */
    private boolean menuVisible;
    private boolean noting;
    /**
     * Which end follows the finger; HANDLE_NONE makes onHandleTouch and onTouchMove return false.
     */
    private int handle = HANDLE_NONE;
    /**
     * A pooled copy of the last down event, recycled when the next one replaces it.
     */
    private MotionEvent downEvent;
    private BookChapterInfo chapter;
    /**
     * Chapter positions: begin is inclusive and end exclusive.
     */
    private long begin;
    private long end;

    public NoteProcessHelper(InterfaceForNote view) {
        this.view = view;
        selectionPaint.setColor(Color.argb(70, 60, 120, 220));
    }

    // ---- mapping between the view and the text

    private boolean pageMode() {
        // turnMode 1 is page mode; any other value is treated as scroll mode.
        return SettingContent.getInstance().turnMode == 1;
    }

    /** The page under view y; pageY[0] receives y in page coordinates. */
    private PageBitmap pageAt(float y, float[] pageY) {
        CircularArray<PageBitmap> pages = view.getPageBitmaps();
        // In page mode the current page fills the view from y 0 and sits in slot 2, so view y is
        // already page y.
        if (pageMode()) {
            pageY[0] = y;
            return pages.get(2);
        }
        // Scroll mode: the first page whose [top, bottom) holds y; e.g. top 800, height 1000 and y
        // 1200 give page y 400.
        for (int i = 0; i < pages.capacity(); i++) {
            PageBitmap page = pages.get(i);
            if (page != null && y >= page.getTop() && y < page.getBottom()) {
                pageY[0] = y - page.getTop();
                return page;
            }
        }
        // Null between or outside the placed pages.
        return null;
    }

    private float pageTop(PageBitmap page) {
        // Page-mode pages are drawn from the view top, so their screen top is 0.
        return pageMode() ? 0 : page.getTop();
    }

    /** Chapter position of the character at (x, y), or -1 off the text. */
    public long getLocation(int x1, int x2, float y1, float y2) {
        // Only x1 and y1 are used.
        float[] pageY = new float[1];
        PageBitmap page = pageAt(y1, pageY);
        if (page == null || page.getParagraphs().isEmpty()) {
            return -1L;
        }
        // findParaInfo snaps a y above or below the text to the nearest paragraph and line.
        PageBitmap.ParaInfo info = page.findParaInfo(pageY[0]);
        TXTParagraph paragraph = page.getParagraphs().get(info.paragraphIndex);
        // A title has no character positions, so any point on it maps to the title's start.
        if (paragraph.isTitle()) {
            return paragraph.getBeginPosition();
        }
        // indexAt turns x on the line into an index in the paragraph, and getOffsetAt turns that
        // into a chapter position.
        return paragraph.getOffsetAt(paragraph.indexAt(info.lineIndex, x1, view.getTextPaint()));
    }

    public float toNoteOffset(float y) {
        // Clamps y into [0, view height]; with height 1800, -20 gives 0 and 2000 gives 1800.
        return Math.max(0, Math.min(y, view.getHeight()));
    }

    // ---- selection

    /** Selects the paragraph under the press; nothing happens off the text. */
    public void selectParagraph(MotionEvent event) {
        float[] pageY = new float[1];
        PageBitmap page = pageAt(event.getY(), pageY);
        // Unlike getLocation, this requires an actual text line under the press rather than
        // snapping to the nearest one.
        if (page == null || page.getParagraphs().isEmpty() || !page.hasTextAt(pageY[0])) {
            return;
        }
        TXTParagraph paragraph = page.getParagraphs().get(page.findParaInfo(pageY[0]).paragraphIndex);
        if (paragraph.isTitle()) {
            return;
        }
        select(page.getChapterInfo(), paragraph.getBeginPosition(), paragraph.getEndPosition());
    }

    /** A tap at (x, y): selects the saved note there, if any. */
    public void startSelection(float x, float y) {
        long at = getLocation((int) x, (int) x, y, y);
        float[] pageY = new float[1];
        PageBitmap page = pageAt(y, pageY);
        if (page == null || page.getChapterInfo() == null || page.getChapterInfo().getNoteList() == null) {
            return;
        }
        // The first note whose range holds the position wins; a note's end location is exclusive.
        for (BookNoteBean note : page.getChapterInfo().getNoteList()) {
            if (at >= note.getNoteBeginLocation() && at < note.getNoteEndLocation()) {
                select(page.getChapterInfo(), note.getNoteBeginLocation(), note.getNoteEndLocation());
                return;
            }
        }
    }

    /** Starts dragging the handle nearest to y. */
    public void startSelection(float y) {
        if (!selecting) {
            return;
        }
        // Ties go to the begin handle; with a selection from 400 to 700, y 550 is 150 from both,
        // so begin is dragged.
        handle = Math.abs(y - getSelectionStart()) <= Math.abs(y - getSelectionEnd()) ? HANDLE_BEGIN : HANDLE_END;
        isProcessing = true;
    }

    /** A touch goes down: remembered; on a handle of the current selection it starts a drag. */
    public void startSelection(MotionEvent event, boolean selecting) {
        // The earlier copy goes back to the pool before a new one is obtained.
        if (downEvent != null) {
            downEvent.recycle();
        }
        downEvent = MotionEvent.obtain(event);
        handle = HANDLE_NONE;
        if (selecting) {
            // The grab distance is the text size; with size 48 and a selection top at 400, a touch
            // at 430 takes the begin handle, checked before the end one.
            float slop = view.getTextPaint().getTextSize();
            if (Math.abs(event.getY() - getSelectionStart()) < slop) {
                handle = HANDLE_BEGIN;
            } else if (Math.abs(event.getY() - getSelectionEnd()) < slop) {
                handle = HANDLE_END;
            }
            // When not selecting, isProcessing keeps its earlier value.
            isProcessing = handle != HANDLE_NONE;
        }
    }

    private void select(BookChapterInfo chapter, long begin, long end) {
        this.chapter = chapter;
        this.begin = begin;
        this.end = end;
        selecting = true;
        ready = true;
        // An existing current note is reused so only its two locations change.
        BookNoteBean note = BookNoteHelper.getCurrentNote();
        if (note == null) {
            note = new BookNoteBean();
        }
        note.setNoteBeginLocation(begin);
        note.setNoteEndLocation(end);
        // View and BookNoteHelper both get the same note object and chapter.
        view.setCurrentNote(note, chapter);
        BookNoteHelper.setNote(note, chapter);
        view.invalidate();
    }

    /** Moves the dragged handle; true while a handle is dragged. */
    public boolean onHandleTouch(MotionEvent event) {
        if (handle == HANDLE_NONE) {
            return false;
        }
        // Masking drops the pointer index bits so multi-touch actions compare equal.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE) {
            return onTouchMove(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handle = HANDLE_NONE;
            isProcessing = false;
            view.sendMessage(100005);
        }
        // Other actions still return true so the gesture stays with the drag.
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        if (handle == HANDLE_NONE) {
            return false;
        }
        long at = getLocation((int) event.getX(), (int) event.getX(), event.getY(), event.getY());
        if (at >= 0) {
            // The begin handle must stay before end; the end handle stores at + 1 so the character
            // under the finger is included, e.g. begin 120 and finger at 150 give [120, 151).
            if (handle == HANDLE_BEGIN && at < end) {
                select(chapter, at, end);
            } else if (handle == HANDLE_END && at + 1 > begin) {
                select(chapter, begin, at + 1);
            }
        }
        return true;
    }

    public boolean isDragging() {
        return handle != HANDLE_NONE;
    }

    public boolean isOnSelection(float x, float y) {
        if (!selecting) {
            return false;
        }
        long at = getLocation((int) x, (int) x, y, y);
        // A position of -1 off the text is compared like any other.
        return at >= begin && at < end;
    }

    public MotionEvent getDownEvent() {
        return downEvent;
    }

    public void cancelSelection() {
        clear();
    }

    public void clear() {
        // begin and end are kept, but forEachLine ignores them once selecting is false.
        selecting = false;
        ready = false;
        isProcessing = false;
        handle = HANDLE_NONE;
        chapter = null;
        menuVisible = false;
        view.invalidate();
    }

    public boolean isActive() {
        return menuVisible;
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
    }

    public void setNoting(boolean noting) {
        this.noting = noting;
    }

    public boolean isNoting() {
        return noting;
    }

    public void update(boolean redraw) {
        if (redraw) {
            view.invalidate();
        }
    }

    // ---- geometry of the selection on screen

    /** View y of the selection's top (the view height when it is not on screen). */
    public float getSelectionStart() {
        float[] box = bounds();
        // With nothing on screen, the start falls back to the view bottom and the end to 0.
        return box == null ? view.getHeight() : box[0];
    }

    /** View y of the selection's bottom (0 when it is not on screen). */
    public float getSelectionEnd() {
        float[] box = bounds();
        return box == null ? 0 : box[1];
    }

    public float getStartOffset() {
        return getSelectionStart();
    }

    private float[] bounds() {
        // Sentinels left untouched mean no selected line was visited.
        final float[] box = {Float.MAX_VALUE, -Float.MAX_VALUE};
        forEachLine((line, paragraph, top, x1, x2) -> {
            box[0] = Math.min(box[0], top);
            box[1] = Math.max(box[1], top + paragraph.lineHeight);
        });
        return box[0] == Float.MAX_VALUE ? null : box;
    }

    private interface LineVisitor {
        void visit(int line, TXTParagraph paragraph, float top, float x1, float x2);
    }

    /** Visits each selected line on the visible pages with its view top and x range. */
    private void forEachLine(LineVisitor visitor) {
        if (!selecting || chapter == null) {
            return;
        }
        CircularArray<PageBitmap> pages = view.getPageBitmaps();
        Paint paint = view.getTextPaint();
        for (int i = 0; i < pages.capacity(); i++) {
            PageBitmap page = pages.get(i);
            // The chapter is compared by identity, so pages of another chapter object are skipped;
            // in page mode only slot 2 counts.
            if (page == null || page.getChapterInfo() != chapter || (pageMode() && i != 2)) {
                continue;
            }
            float pageTop = pageTop(page);
            for (TXTParagraph paragraph : page.getParagraphs()) {
                // Skips titles and paragraphs wholly outside [begin, end).
                if (paragraph.isTitle() || paragraph.getEndPosition() <= begin || paragraph.getBeginPosition() >= end) {
                    continue;
                }
                for (int line = paragraph.getStartLine(); line < paragraph.getLineEnd(); line++) {
                    long lineBegin = paragraph.getLinePosition(line);
                    long lineEnd = paragraph.getLinePosition(line + 1);
                    long from = Math.max(begin, lineBegin);
                    long to = Math.min(end, lineEnd);
                    if (from < to) {
                        // xAt takes indices relative to the paragraph start, so the chapter
                        // positions are shifted by its begin position.
                        visitor.visit(line, paragraph, pageTop + paragraph.getLineTop(line),
                                paragraph.xAt(line, (int) (from - paragraph.getBeginPosition()), paint),
                                paragraph.xAt(line, (int) (to - paragraph.getBeginPosition()), paint));
                    }
                }
            }
        }
    }

    private void drawSelection(final Canvas canvas) {
        forEachLine((line, paragraph, top, x1, x2) -> canvas.drawRect(x1, top, x2, top + paragraph.lineHeight, selectionPaint));
    }

    public void drawScrollSelection(Canvas canvas) {
        drawSelection(canvas);
    }

    public void drawPageSelection(Canvas canvas) {
        drawSelection(canvas);
    }

    /** The current note in scroll mode, within the text area from top to top + height. */
    public void drawScrollNotes(Canvas canvas, int top, int height) {
        canvas.save();
        // Clips to the text band; the width falls back to the canvas width when the screen width
        // is 0 or less.
        canvas.clipRect(0, top, view.getScreenWidth() > 0 ? view.getScreenWidth() : canvas.getWidth(), top + height);
        drawSelection(canvas);
        canvas.restore();
    }

    public void drawHandles(final Canvas canvas) {
        // Nothing is drawn when no selected line is visible.
        final float[] first = null == bounds() ? null : new float[]{Float.MAX_VALUE, 0, 0};
        final float[] last = first == null ? null : new float[]{-Float.MAX_VALUE, 0, 0};
        if (first == null) {
            return;
        }
        // first keeps the topmost line's start x and last the bottommost line's end x, each with
        // that line's height.
        forEachLine((line, paragraph, top, x1, x2) -> {
            if (top < first[0]) {
                first[0] = top;
                first[1] = x1;
                first[2] = paragraph.lineHeight;
            }
            // On equal tops the line visited later replaces the earlier one.
            if (top > last[0] || top == last[0]) {
                last[0] = top;
                last[1] = x2;
                last[2] = paragraph.lineHeight;
            }
        });
        // The radius is a quarter of the text size: size 48 gives 12, so the start circle's centre
        // sits 12 above the top line and the end circle's 12 below the bottom line.
        float radius = view.getTextPaint().getTextSize() / 4;
        canvas.drawCircle(first[1], first[0] - radius, radius, selectionPaint);
        canvas.drawCircle(last[1], last[0] + last[2] + radius, radius, selectionPaint);
    }
}
