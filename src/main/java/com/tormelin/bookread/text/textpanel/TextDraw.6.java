package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import androidx.annotation.NonNull;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.BaseActivity;
import com.tormelin.BookNoteHelper;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.FontUtils;
import com.tormelin.setting.SettingContent;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    /**
     * Left at the default 0.
     */
    public static int DIRECTION_IDLE;
    public static int DIRECTION_FORWARD = 1;
    public static int DIRECTION_BACKWARD = 2;
    public static int DIRECTION_NONE = 3;
    public static final boolean DEBUG = false;
    public static final int MAX_CACHED_PAGES = 5;
    public static final int MODE_PAGE = 2;

    public NoteProcessHelper noteHelper;
    public Scroller flipScroller;
    public int lastViewHeight;
    public PageTurnner pageTurner;
    public WaterMarkPaintHelper waterMarkHelper;
    public SettingContent settings;
    public boolean cancelPending;
    public PageBitmapHolder.PageBitmapCallBack pageCallBack;
    public boolean isCancelable;
    public boolean isMenuLocked;
    public Paint paint;
    public boolean listenSettingShow;
    public float fontSize;
    public int textColor;
    public boolean directTurn;
    public int textSize;
    public int turnDirection;
    public boolean keyWordRequest;
    public OnSizeChangeListener sizeChangeListener;
    public ReentrantLock drawLock = new ReentrantLock();
    /**
     * Zero-length array used only as a monitor for synchronized blocks.
     */
    public final byte[] syncLock = new byte[0];
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public Paint textPaint = new Paint(1);
    public float previousOffset = 0.0F;
    public float scrollOffset = 0.0F;
    public int pageWidth = -1;
    public int pageHeight = -1;
    public boolean drawEnabled = true;
    public Handler handler = null;
    public int drawHeight = -1;
    /**
     * Holds at most five pages, MAX_CACHED_PAGES. In page mode position 2 is the current page.
     */
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean waitFlipPending = false;
    public String keywords = null;
    public HandRollRunnable handRollTask = new HandRollRunnable();
    public PagingRunnable pagingTask = new PagingRunnable();
    public boolean isAnimating = false;
    public volatile boolean isLoading = false;
    public boolean actionEnabled = true;
    public boolean isLocked = false;
    public boolean animating = false;
    public Context context = null;
    public boolean hEShow = false;
    public boolean hEShowSecondary = false;
    public boolean flippingEnabled = true;
    public boolean noteEditing = false;
    public boolean inputLocked = false;
    public boolean interrupted = false;
    public boolean animating2 = false;
    public boolean isJumping = false;
    public BookNoteBean curNoteBean = null;
    public BookChapterInfo chapterInfo = null;
    public boolean listenSettingHide = false;
    public PointF downPoint = new PointF();
    public boolean brightShow = false;
    public boolean isBlocked = false;
    public boolean touchConsumed = false;
    public boolean autoLoadNext = true;
    public long lastDrawTime = 0L;
    public int fixedWidth = -1;
    public int fixedHeight = -1;
    public float flipOffset;
    public float flipStartOffset;
    public boolean isAttached;
    public boolean attachViewsVisible;
    public boolean isAutoScroll;
    public Point movePoint;
    public PointF downPoint2;
    public NoteProcessHelper.InterfaceForNote noteListener;
    public BitmapHolder[] holders;

    public static class PageInfo {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public static class BitmapParaInfo {
        public boolean isLoaded;
        public float offset;
        public String text;

        public BitmapParaInfo(boolean isLoaded, float offset, String text) {
            this.isLoaded = isLoaded;
            this.offset = offset;
            this.text = text;
        }
    }

    public interface OnSizeChangeListener {
        void onSizeChanged2(int width, int height);
    }

    public final void showAttachViews(boolean visible) {
        updateAttachViews(visible, false);
    }

    public long getPageOffset() {
        long[] pageInfo = new long[2];
        fillPageInfo(pageInfo);
        return pageInfo[0];
    }

    public TXTParagraph getCurrentParagraph() {
        return findParagraph(BookNoteHelper.getCurrentNoteBean());
    }

    public boolean scrollByDelta(float distance) {
        // Returns true, consuming the scroll, while drawing is disabled and nothing is loading.
        // Returns false at the last page or when canScrollBy blocks, leaving the offset unchanged.
        if (!drawEnabled && !isLoading) {
            return true;
        }
        if (isAtLastPage()) {
            return false;
        }
        if (canScrollBy(distance, true)) {
            return false;
        }
        scrollOffset -= distance;
        postInvalidate();
        return true;
    }

    // Shows or hides the views attached to the cached pages.
    public final void updateAttachViews(boolean visible, boolean skipIfSame) {
        // With skipIfSame, a repeat of the current state does nothing. Otherwise every cached page
        // is updated again. The shared helper is notified only on a real change.
        boolean previous = this.attachViewsVisible;
        if (previous == visible && skipIfSame) {
            return;
        }
        boolean changed = previous != visible;
        this.attachViewsVisible = visible;
        for (int i = 0; i < pageBitmaps.capacity(); i++) {
            PageBitmap bitmap = pageBitmaps.getAt(i);
            if (bitmap != null) {
                View attachView = bitmap.attachView;
                if (attachView != null) {
                    // A page's view is visible only when both the global flag and that page's own
                    // showAttachView allow it.
                    attachView.setVisibility(visible && bitmap.showAttachView ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        if (changed) {
            AttachViewStateHelper.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * output must hold at least two entries: start offset of the page in slot 2, then its
     * chapter's total length. Both stay 0 when there is no such page. 10000 is used when the
     * chapter info is missing.
     */
    public void fillPageInfo(long[] output) {
        output[0] = 0L;
        output[1] = 0L;
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return;
        }
        PageBitmap bitmap = pageBitmaps.getAt(2);
        if (bitmap != null) {
            output[0] = PageBitmap.getStartOffset(bitmap);
            output[1] = bitmap.getChapterInfo() != null ? bitmap.getChapterInfo().totalLength : 10000L;
        }
    }

    public final boolean handleTapNote(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
            return false;
        }
        // A tap counts only if the finger moved less than 10 px on each axis since the down event.
        if (Math.abs(event.getX() - downPoint.x) < 10.0F && Math.abs(event.getY() - downPoint.y) < 10.0F) {
            float y = event.getY();
            // In scroll mode (turnMode 0) the tap position is turned into a content position as
            // scrollOffset minus y. In page mode the raw y is used.
            BitmapParaInfo bitInfo = getBitmapParaInfo(settings.turnMode == 0 ? scrollOffset - y : y);
            if (bitInfo != null && bitInfo.isLoaded) {
                Message msg = new Message();
                msg.obj = bitInfo.text;
                msg.what = 9;
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                // The tap is consumed even when no handler is set to receive the text.
                return true;
            }
        }
        return false;
    }

    public boolean startPagingDefault() {
        return startPaging(false);
    }

    /**
     * Counts as the last page when the non-page-mode cache is empty, when the computed index is
     * past the cache, when it is the last cached page and that page has no paragraphs, or when its
     * chapter is locked. A NullPointerException during the check answers false, so paging is not
     * stopped.
     */
    public final boolean isAtLastPage() {
        if (settings.turnMode != 1 && (pageBitmaps == null || pageBitmaps.size() == 0)) {
            return true;
        }
        PageInfo pageInfo = getPageInfo(scrollOffset, false);
        try {
            boolean isLast;
            if (pageInfo.pageIndex < pageBitmaps.size()) {
                isLast = pageInfo.pageIndex == pageBitmaps.size() - 1
                        && pageBitmaps.get(pageBitmaps.size() - 1).getParagraphs().size() == 0;
            } else {
                isLast = true;
            }
            if (!isLast) {
                PageBitmap bitmap = pageBitmaps.get(pageInfo.pageIndex);
                isLast = bitmap != null && bitmap.getChapterInfo() != null && bitmap.getChapterInfo().isLockedChapter();
            }
            return isLast;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (isAnimating) {
            finishPaging();
            animating = false;
        }
        return true;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        int type = settings.turnMode;
        boolean empty = pageBitmaps.size() == 0;
        if (type == 0 || empty) {
            TextDrawBackgroundManager.getInstance().drawBackground(canvas);
        } else if (type == 1 && SettingContent.getInstance().isDualPage()) {
            TextDrawBackgroundManager.getInstance().drawPageBackground(canvas);
        }
        if (!empty && !isLoading) {
            if (type == 0) {
                drawHolders(canvas);
            } else if (!isScrollFlipMode()) {
                drawPage(canvas);
            } else {
                drawPages(canvas);
            }
            if (noteHelper.selecting) {
                // Note drawing failures are swallowed, so one bad selection cannot abort the rest
                // of the frame.
                try {
                    if (type == 0) {
                        noteHelper.drawScrollSelection(canvas);
                    } else {
                        noteHelper.drawPageSelection(canvas);
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            if (canShowNote()) {
                try {
                    if (type == 0) {
                        noteHelper.drawScrollNotes(canvas, this.getPaddingTop(), pageHeight);
                    } else {
                        noteHelper.drawPageSelection(canvas);
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            if (noteHelper.selecting) {
                try {
                    noteHelper.drawHandles(canvas);
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            if (type == 0) {
                if (TypesetConfig.textAreaBorder != 0) {
                    TextDrawBackgroundManager.getInstance().drawArea(canvas, this.getTextRect());
                }
                TextDrawBackgroundManager.getInstance().drawArea(canvas, this.getPageRect());
            }
            // Set after every frame that drew content. scrollByDelta ignores scrolls while this is
            // false and no load is running.
            drawEnabled = true;
            if (waitFlipPending && !animating) {
                Handler handler = this.handler;
                if (handler != null) {
                    // Any earlier message 114 is removed first, so only one delayed 50 ms message
                    // is queued. The pending flag is cleared only when a handler exists, so
                    // without one it is retried on the next frame.
                    handler.removeMessages(114);
                    this.handler.sendEmptyMessageDelayed(114, 50L);
                    waitFlipPending = false;
                }
            }
            WaterMarkPaintHelper helper = waterMarkHelper;
            if (helper != null) {
                helper.draw(canvas);
            }
            return;
        }
        // Reached when the cache is empty or a load is running: only the background is drawn, and
        // any scroll in progress is stopped.
        stopScroll();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isFlippingNow()) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }
        if (isMenuLocked) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            return true;
        }
        if (isBlocked) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (!noteHelper.selecting && !inputLocked) {
            if (isLocked) {
                return true;
            }
            isAnimating = true;
            refreshPages2();
            // isAnimating is set and pages refreshed before the mode check, so page mode leaves
            // this with those applied but reports the fling as unhandled.
            if (settings.turnMode != 0) {
                return false;
            }
            if (hEShow) {
                toggleHEShow();
            }
            if (hEShowSecondary) {
                toggleHEShowSecondary();
            }
            // Fling velocity is positive when the finger moves down. It is negated to match the
            // scroll-distance sign used by canScrollBy and the fling task.
            float vy = -velocityY;
            if (canScrollBy(vy, true)) {
                return true;
            }
            handRollTask.startFling((int) vy);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (interrupted) {
            return;
        }
        PageBitmap b = getCurrentPageBitmap();
        if (b != null && b.getChapterInfo() != null) {
            if (b.getChapterInfo().isLockedChapter()) {
                return;
            }
            Activity activity = AndroidCompatUtils.getActivity(this);
            if (activity instanceof TextViewerActivity && ((TextViewerActivity) activity).isMenuShowing()) {
                return;
            }
            if (isNoteMode()) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-6);
                }
                return;
            }
            if (isFlippingNow()) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-8);
                }
                return;
            }
            if (isBlocked) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-12);
                }
                return;
            }
            if (flippingEnabled && !noteHelper.selecting && !inputLocked && !animating2 && !isLoading && !animating
                    && !isJumping && !interrupted && !isMenuLocked && (!cancelPending || !isCancelable)) {
                // Long presses within 1000 ms of lastDrawTime are ignored.
                if (System.currentTimeMillis() - lastDrawTime < 1000L) {
                    return;
                }
                float y = e.getY();
                // Clamps y into the text area from the top padding to top padding plus pageHeight,
                // so selection never starts outside the page.
                if (y < this.getPaddingTop()) {
                    y = this.getPaddingTop();
                }
                if (y > this.getPaddingTop() + pageHeight) {
                    y = this.getPaddingTop() + pageHeight;
                }
                // A paragraph is auto-selected only when the press is off the current selection
                // and neither text check matches. The second check then starts dragging if the
                // press now lies on a selection.
                if (!noteHelper.isOnSelection(e.getX(), y) && !hasTextAt(y) && !hasTextAtOffset(y)) {
                    try {
                        noteHelper.selectParagraph(e);
                    } catch (Throwable t) {
                        t.getMessage();
                    }
                }
                if (noteHelper.isOnSelection(e.getX(), y) && (!cancelPending || !isCancelable)) {
                    noteHelper.startSelection(y);
                    Message noteDragMsg = new Message();
                    noteDragMsg.what = 100006;
                    noteDragMsg.obj = y;
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessage(noteDragMsg);
                    }
                    noteEditing = true;
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Gesture handling runs only when the scroll was not taken by scrollBy and, in auto
        // scroll, was not blocked by canScrollBy. Attach views are hidden once per change, and
        // auto scroll ends either way.
        if (!scrollBy(distanceY) && (!isAutoScroll || !canScrollBy(distanceY, false))) {
            updateAttachViews(false, true);
            isAutoScroll = false;
            if (isFlippingNow()) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-8);
                }
                return true;
            }
            if (isMenuLocked) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-2);
                }
                return true;
            }
            if (isBlocked) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-12);
                }
                return true;
            }
            if (settings.turnMode == 0) {
                handleScroll(distanceY);
                return true;
            }
            return false;
        }
        isAutoScroll = false;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (settings.turnMode == 0) {
            return handleSingleTap(e);
        }
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        WaterMarkPaintHelper helper = waterMarkHelper;
        if (helper != null) {
            helper.setSize(width, height);
        }
        // A height change in scroll-flip page mode abandons the running flip and resets its offset
        // before turning again.
        if (height != lastViewHeight) {
            lastViewHeight = height;
            if (isScrollFlipMode() && settings.turnMode != 0) {
                flipScroller.forceFinished(true);
                flipOffset = 0.0F;
                performPageTurn(true);
            }
        }
        if (width != oldWidth || height != oldHeight) {
            // Deferred with post so the new size is applied outside the current layout pass. The
            // listener is told only after the page size update.
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.updateSizeAndPage(TextDraw.this, width, height);
                    OnSizeChangeListener listener = TextDraw.this.sizeChangeListener;
                    if (listener != null) {
                        listener.onSizeChanged2(width, height);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // holders must be a non-null array here. Each holder is told about the touch down
            // before the gesture is handled.
            for (BitmapHolder bitmapHolder : holders) {
                if (bitmapHolder != null) {
                    bitmapHolder.onTouchDown();
                }
            }
        }
        boolean result = this.handleTouchEvent(event);
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                refreshPages2();
            }
        } else {
            // Attach views are hidden when a touch starts and pages refreshed when it ends or is
            // cancelled.
            updateAttachViews(false, false);
        }
        return result;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e) {
        if (!noteHelper.selecting && !inputLocked) {
            if (!actionEnabled) {
                return super.onTrackballEvent(e);
            }
            if (isLocked) {
                return true;
            }
            if (e.getAction() == MotionEvent.ACTION_MOVE && settings.turnMode == 0 && !isLoading && !isMenuLocked
                    && Math.abs(e.getY()) > Math.abs(e.getX())) {
                // Trackball movement is scaled by 15 to become a scroll distance. Only mostly
                // vertical moves in scroll mode scroll the text.
                handleScroll(e.getY() * 15.0F);
            }
            return super.onTrackballEvent(e);
        }
        return true;
    }

    public final int baseOffset() {
        return 0;
    }

    public boolean hasPages() {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        return pageBitmaps != null && pageBitmaps.size() > 0;
    }

    public boolean startPaging(boolean defaultKeyEvent) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps != null && pageBitmaps.size() != 0) {
            int mode = settings.turnMode;
            // In page mode, slot 2 of the cache is the current page and slot 3 the next one. Modes
            // other than 0 and 1 fall through and report true without requesting a turn.
            if (mode != 0) {
                if (mode == 1) {
                    PageBitmap next = this.pageBitmaps.getAt(3);
                    // With no next page, the current page reaching its chapter end asks for a new
                    // layout. The call still returns false because no turn happened.
                    if (next == null || next.getParagraphs() == null || next.getParagraphs().size() <= 0) {
                        PageBitmap current = this.pageBitmaps.getAt(2);
                        if (current != null && current.isChapterEnd) {
                            postLayout(defaultKeyEvent);
                        }
                        return false;
                    }
                    // A turn is refused while an animation or a load is running, so two turns
                    // never overlap.
                    if (animating || this.isLoading || animating2) {
                        return false;
                    }
                    pagingTask.turnPage(1, defaultKeyEvent);
                }
            } else {
                if (this.pageBitmaps.size() == 0) {
                    postLayoutDelayed();
                    return false;
                }
                pagingTask.turnPage(1, defaultKeyEvent);
            }
            return true;
        }
        return false;
    }

    /**
     * Showing requests a delayed layout. Hiding only reports message -1 to the handler.
     */
    public final void toggleHEShowSecondary() {
        if (!hEShowSecondary) {
            hEShowSecondary = true;
            postLayoutDelayed();
        } else {
            hEShowSecondary = false;
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
        }
    }

    public StringBuilder buildNoteText(BookNoteBean optionalNote) {
        StringBuilder result = new StringBuilder();
        if (SettingContent.getInstance().turnMode == 1) {
            StringBuilder sbNote = getNoteText(pageBitmaps.getAt(2), optionalNote);
            if (sbNote != null) {
                result.append(sbNote.toString());
            }
        } else {
            int count = pageBitmaps.size();
            for (int i = 0; i < count; i++) {
                PageBitmap b = pageBitmaps.get(i);
                if (b != null && b.isShowing()) {
                    StringBuilder sbNote = getNoteText(b, optionalNote);
                    if (sbNote != null) {
                        result.append(sbNote.toString());
                    }
                }
            }
        }
        // Trims one trailing character from the joined note text. An empty result stays empty.
        if (result.length() > 0) {
            result.setLength(result.length() - 1);
        }
        return result;
    }

    /**
     * Checks the scroll against the content bounds and handles reaching the top or the end.
     *
     * @return true if the scroll is blocked.
     */
    public final boolean canScrollBy(float delta, boolean isFling) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps != null && settings.turnMode == 1) {
            return false;
        }
        if (pageBitmaps != null && pageBitmaps.size() != 0) {
            // Scrolling up at the top pins the offset to minus the first page's height and ends
            // paging, so the view cannot scroll above the first cached page.
            if (delta < 0.0F && isAtTop() && scrollOffset >= -this.pageBitmaps.getFirst().getPageHeight()) {
                scrollOffset = clampOffset(scrollOffset = -this.pageBitmaps.getFirst().getPageHeight());
                animating = false;
                finishPaging();
                return true;
            }
            if (delta > 0.0F && isAtBottom()) {
                // At the bottom, a delta of 4 or less is still blocked but only acts when boundary
                // mode is 0. This keeps tiny drags from repeatedly requesting the next content.
                if (delta > 4.0F || SettingContent.getInstance().getBoundaryMode() == 0) {
                    finishPaging();
                    if (autoLoadNext && isFling && handler != null) {
                        postLayoutDelayed();
                    }
                    sendUpdateMessage();
                }
                return true;
            }
            return false;
        }
        if (delta < -4.0F) {
            finishPaging();
            postRedrawPage(false);
        }
        if (delta > 4.0F) {
            finishPaging();
            if (autoLoadNext && isFling) {
                postLayoutDelayed();
            }
        }
        return true;
    }

    public boolean turnToNextPage() {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps != null && pageBitmaps.size() != 0) {
            PageBitmap bitmap = getCurrentPageBitmap();
            if (bitmap == null) {
                return false;
            }
            BookChapterInfo info = bitmap.getChapterInfo();
            if (info == null) {
                return false;
            }
            if (info.isLockedChapter()) {
                return false;
            }
            return startPagingDefault();
        }
        return false;
    }

    /**
     * Showing redraws the page. Hiding only reports message -5 to the handler.
     */
    public final void toggleHEShow() {
        if (!hEShow) {
            hEShow = true;
            postRedrawPage(false);
        } else {
            hEShow = false;
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-5);
            }
        }
    }

    public TXTParagraph findParagraph(BookNoteBean bean) {
        TXTParagraph paragraph;
        if (SettingContent.getInstance().turnMode != 1) {
            paragraph = null;
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null) {
                    paragraph = findNoteParagraph(bitmap, bean);
                    if (paragraph != null) {
                        return paragraph;
                    }
                }
            }
            return paragraph;
        }
        // In page mode only the cache entry at position 2 is searched. Other modes search every
        // cached page in order and return the first match.
        paragraph = findNoteParagraph(pageBitmaps.get(2), bean);
        return paragraph;
    }

    public final void initBounds() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayInfoHelper.getInstance().setScreenHeight(fixedHeight);
        Rect insets = PageTurnHelper.getContentInsets();
        // Page height is the screen or fixed height minus the status banner, top padding and
        // bottom margin. For example, 2000 - 60 - 40 - 30 = 1870. Scroll mode then draws 2 px
        // less, 1868.
        int height = (fixedHeight == -1 ? dm.heightPixels : fixedHeight) - StateBannerHelper.getHeight()
                - getPaddingTop() - TypesetConfig.bottomMargin;
        pageHeight = height;
        SettingContent settings = this.settings;
        if (settings.turnMode == 0) {
            pageWidth = fixedWidth == -1 ? dm.widthPixels : fixedWidth;
            height -= 2;
            drawHeight = height;
        } else {
            if (settings.isDualPage()) {
                // Dual-page width removes both content insets. A single page removes only the left
                // one, so 1080 with a 40 px left inset gives 1040.
                pageWidth = (fixedWidth == -1 ? dm.widthPixels : fixedWidth) - insets.left - insets.right;
            } else {
                pageWidth = (fixedWidth == -1 ? dm.widthPixels : fixedWidth) - insets.left;
            }
            drawHeight = pageHeight;
        }
        clearDirty();
        updatePageRects();
    }

    public boolean performPageTurn(boolean continueAfterDismiss) {
        return performPageTurn(continueAfterDismiss, false);
    }

    public void onPageIndexChanged(int index) {}

    public final void triggerLayoutDelayed() {
        postLayoutDelayed();
    }

    public final BookChapterInfo getCurrentChapterInfo() {
        PageBitmap bitmap = getCurrentPageBitmap();
        if (bitmap != null) {
            return bitmap.getChapterInfo();
        }
        return null;
    }

    public final void initPaintSettings() {
        // The current offset is saved before it is reset to 0, so the previous reading position
        // survives the paint change.
        previousOffset = scrollOffset;
        textColor = settings.getTextColor();
        textSize = settings.getTextSize();
        scrollOffset = 0.0F;
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        fontSize = FontUtils.getFontSize();
        scrollOffset = 0.0F;
        applyPaintStyle(textPaint);
    }

    /**
     * Dismisses open menus first; otherwise turns to the next page, animated when enabled.
     *
     * @param continueAfterDismiss whether to go on turning after a menu was dismissed.
     * @param defaultKeyEvent      passed on to the paging request.
     * @return always true.
     */
    public boolean performPageTurn(boolean continueAfterDismiss, boolean defaultKeyEvent) {
        if (isFlippingNow()) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            if (!continueAfterDismiss) {
                return true;
            }
        }
        if (isMenuLocked && defaultKeyEvent) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            if (!continueAfterDismiss) {
                return true;
            }
        }
        if (isBlocked) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (hEShow) {
            toggleHEShow();
            if (!continueAfterDismiss) {
                return true;
            }
        }
        if (hEShowSecondary) {
            toggleHEShowSecondary();
            if (!continueAfterDismiss) {
                return true;
            }
        }
        try {
            // The context cast throws for a non-BaseActivity context. The catch below swallows it
            // and no page is turned.
            if (settings.isTurnAnimationEnabled() && ((BaseActivity) context).isEnable()) {
                if (!isScrollFlipMode()) {
                    if (settings.getTurnStyle() == 0) {
                        // The turn animation starts before paging is requested. animating is set,
                        // and the flip scroll started, only when startPaging accepts the turn.
                        startTurnAnimation(2);
                        if (startPaging(defaultKeyEvent)) {
                            animating = true;
                            startFlipScroll(2);
                        }
                    } else {
                        startTurnPage(2);
                        if (startPaging(defaultKeyEvent)) {
                            animating = true;
                            startHorizontalFlip(2);
                        }
                    }
                } else {
                    flipScrollNext();
                }
            } else if (isScrollFlipMode()) {
                flipScrollNext();
            } else {
                // directTurn is true only for the span of this non-animated call and is cleared
                // right after.
                directTurn = true;
                startPaging(defaultKeyEvent);
                directTurn = false;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    // Replays a touch sequence on the page turner to start the turn animation.
    public void startTurnAnimation(int direction) {
        stopScroll();
        PageTurnner turnner = pageTurner;
        if (turnner == null) {
            return;
        }
        directTurn = false;
        PointF point = this.downPoint2;
        turnner.initTouch(point, direction);
        pageTurner.touchDown(point.x, point.y, false);
        this.turnDirection = direction;
        pageTurner.setDirection(direction);
        pageTurner.touchMove(point.x, point.y, false);
        updateHolders();
        pageTurner.touchUp(point.x, point.y, false);
    }

    public void setAction(boolean z) {
        actionEnabled = z;
    }

    public void setBrightShow(boolean brightShow) {
        this.brightShow = brightShow;
    }

    public void setCurNoteBean(BookNoteBean bean) {
        curNoteBean = bean;
    }

    public void setCurNoteBeanBookChapterInfo(BookChapterInfo info) {
        chapterInfo = info;
    }

    public void setHEshow(boolean z) {
        // Only hides; passing true leaves both panels as they are.
        if (!z) {
            hEShow = false;
            hEShowSecondary = false;
        }
    }

    public void setJumping(boolean z) {
        isJumping = z;
    }

    public void setKeyWorkRequest(boolean keyWordRequest) {
        this.keyWordRequest = keyWordRequest;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
        // Scroll mode updates every entry by count. Page mode walks all five fixed positions, 0 to
        // 4, skipping empty slots.
        int type = settings.turnMode;
        int i = 0;
        if (type == 0) {
            for (; i < pageBitmaps.size(); i++) {
                if (pageBitmaps.get(i) != null) {
                    pageBitmaps.get(i).setKeywords(keywords);
                }
            }
        } else {
            for (; i <= 4; i++) {
                PageBitmap bitmap = pageBitmaps.getAt(i);
                if (bitmap != null) {
                    bitmap.setKeywords(keywords);
                }
            }
        }
    }

    public void setListenSettingHide(boolean listenSettingHide) {
        this.listenSettingHide = listenSettingHide;
    }

    public void setListenSettingShow(boolean listenSettingShow) {
        this.listenSettingShow = listenSettingShow;
    }

    public void setLoading(boolean z) {
        this.isLoading = z;
    }

    public void setMenuShow(boolean menuShow) {
        this.isMenuLocked = menuShow;
    }

    public void setNoteEditing(boolean z) {
        noteEditing = z;
    }
}
