package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.BookNoteHelper;
import com.tormelin.bookplayer.PlayData;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.SettingContent;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    public static int normalTouchState;
    public static final int FLIP_NONE = 0;
    public static final int FLIP_ACTIVE = 1;

    public NoteProcessHelper noteHelper;
    public Scroller scroller2;
    public long animStartTime;
    public int touchSlop;
    public PageSwitchListener pageSwitchListener;
    public PageTurnner pageTurner;
    public BitmapHolder currentHolder;
    public Rect clipRect;
    public BitmapHolder nextHolder;
    public Rect drawRect;
    public SettingContent settings;
    public boolean cancelPending;
    public boolean isCancelable;
    public boolean menuShowing;
    public Paint paint;
    public float fontSize;
    public int bottomInset;
    public int currentIndex;
    public int turnDirection;
    public boolean isNoteActive;
    public GestureDetector gestureDetector;
    public JumpState jumpState;
    public ReentrantLock drawLock = new ReentrantLock();
    /**
     * Zero-length array used only as the monitor for the ring reads in hasContent.
     */
    public final byte[] syncLock = new byte[0];
    public float baseOffset = 0.0F;
    public float scrollOffset = 0.0F;
    public int firstIndex = -1;
    public int contentOffset = -1;
    public Handler handler = null;
    /**
     * Five-slot ring of page bitmaps. Slot 2 is read as the current page in page mode.
     */
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean hasMoved = false;
    public boolean isAnimating = false;
    public volatile boolean isLoading = false;
    public boolean isLocked = false;
    public boolean isFirstDraw = false;
    public boolean isEdgeReached = false;
    public boolean isHandRoll = false;
    public boolean inputLocked = false;
    public boolean interrupted = false;
    public boolean flipping = false;
    public BookExcursionStateList excursionStates = new BookExcursionStateList();
    public PointF downPoint = new PointF();
    public PointF downPoint3 = new PointF();
    public int pageSlot = 0;
    public boolean brightShow = false;
    public boolean invalidPage = false;
    public boolean isNoteSelectionOn = false;
    public boolean interceptTap = false;
    public boolean guideShowing = false;
    public boolean autoReading = false;
    public boolean drawingEnabled = true;
    /**
     * Initialised from the static normalTouchState at construction, so a later change to the
     * static does not reach existing views.
     */
    public int touchState = TextDraw.normalTouchState;
    public int pendingPageIndex = -1;
    public boolean isTopEdgeTap = false;
    public boolean isBrightnessChanging = false;
    public final int invalidOffset;
    public float releaseY;
    public float downX;
    public float downY;
    public float lastMoveY;
    public float lastMoveX;
    public boolean scrollTouching;
    public boolean resumed;
    public boolean isDirty;
    public boolean touchStarted;
    public NoteProcessHelper.InterfaceForNote noteInterface;
    public BitmapHolder[] holders;

    public static class PageInfo {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public boolean hasTextAt(float y) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return false;
        }
        if (settings.pageMode == 1) {
            PageBitmap page = pageBitmaps.get(2);
            if (page != null && !(y < page.getStartY()) && !(y > page.getEndY())) {
                return page.containsY(y);
            }
            return false;
        }
        if (pageBitmaps.size() == 0) {
            return false;
        }
        float offset = this.scrollOffset;
        // Scroll mode maps the tap into content coordinates by stepping from scrollOffset toward
        // the tap; which way depends on the sign of scrollOffset. With scrollOffset 50, y 300 and
        // top padding 20, the position is 330. With scrollOffset -50 it is -330.
        PageInfo info = getPageInfo(offset <= 0.0F ? offset - y + getPaddingTop() : offset + y - getPaddingTop(), false);
        PageBitmap page = this.pageBitmaps.getPageAt(info.pageIndex);
        if (info.pageIndex <= this.pageBitmaps.size() && page != null) {
            // A page with no paragraphs falls back to the page before it. Index 0 has no page
            // before it and keeps the empty page.
            if (page.getParagraphs().size() == 0) {
                int pageIndex = info.pageIndex;
                if (pageIndex != 0) {
                    page = this.pageBitmaps.getPageAt(pageIndex - 1);
                }
            }
            return page.containsY(y);
        }
        return false;
    }

    public final void redrawAll() {
        refreshPages();
        redraw();
    }

    public final void applyPageBitmap(boolean isBottom) {
        PageBitmap page = holders[isBottom ? 2 : 0].getPage();
        // Rotating toward the bottom passes the next page of holder 2. Otherwise it passes the
        // prev of holder 0. An empty holder passes null.
        rotateHolders(isBottom, page == null ? null : isBottom ? page.next : page.prev);
    }

    public final boolean isTurnAllowed(float x, float y, int action) {
        // Assigns turnDirection as a side effect. exposeBitmaps later reads it to pick which
        // holder to expose.
        return hasContent(turnDirection = pageTurner.hitTest(x, y, action));
    }

    public int getCharOffset(int index) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return 0;
        }
        try {
            return pageBitmaps.get(2).findOffset(index);
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean isInCenterArea(MotionEvent event) {
        float x = event.getX();
        // Integer division bounds the centre area. With firstIndex 1080 and contentOffset 1920, x
        // must lie in 270..810 and y below 1536. With tapInCenterOnly set, y must also be above
        // 640.
        float left = firstIndex / 4;
        return x > left && event.getX() < firstIndex * 3 / 4 && event.getY() < contentOffset * 4 / 5
                && (!settings.tapInCenterOnly || event.getY() > contentOffset / 3 && event.getY() < contentOffset * 4 / 5);
    }

    public void releaseBitmaps() {
        // Every holder must be non-null here, unlike in onPause and onResume.
        BitmapHolder[] holders = this.holders;
        for (BitmapHolder holder : holders) {
            holder.release();
        }
        refreshPages();
    }

    public final void exposeBitmaps() {
        // If drawLock is already held, the holder assignment is skipped instead of waited for.
        if (!drawLock.isLocked()) {
            drawLock.lock();
            try {
                int turnDirection = this.turnDirection;
                // Direction 1 exposes holder 0 and direction 2 exposes holder 2. Any other value
                // leaves nextHolder as it was, but currentHolder always becomes holder 1.
                if (turnDirection == 1) {
                    nextHolder = holders[0];
                } else if (turnDirection == 2) {
                    nextHolder = holders[2];
                }
                currentHolder = holders[1];
            } catch (Exception e) {
                e.getMessage();
            } finally {
                drawLock.unlock();
            }
        }
    }

    public final boolean hasContent(int direction) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        boolean result = false;
        if (pageBitmaps != null) {
            byte[] lock;
            lock = this.syncLock;
            synchronized (lock) {
                // Slots 1 and 3 of the ring sit on either side of slot 2, which the other methods
                // treat as the current page. A direction counts as having content only if that
                // neighbour has at least one paragraph.
                PageBitmap previousPage = this.pageBitmaps.get(1);
                PageBitmap nextPage = this.pageBitmaps.get(3);
                if (direction == 1 && previousPage != null && previousPage.getParagraphs() != null && previousPage.getParagraphs().size() > 0
                        || direction == 2 && nextPage != null && nextPage.getParagraphs() != null && nextPage.getParagraphs().size() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public long getPageOffset(int index) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return 0L;
        }
        try {
            if (pageBitmaps.get(2).getParagraphs().size() == 0) {
                return this.pageBitmaps.get(2).getParagraphs().getFirst().getStartOffset();
            }
            int paraIndex = this.pageBitmaps.get(2).findIndex(index);
            return this.pageBitmaps.get(2).getParaOffset(paraIndex);
        } catch (Exception e) {
            return 0L;
        }
    }

    public boolean hasPages() {
        boolean loading = this.isLoading;
        boolean result = false;
        if (loading) {
            return false;
        }
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        // Reports no pages while loading, even if the ring holds some.
        return pageBitmaps != null && pageBitmaps.size() > 0 ? true : result;
    }

    public void onPause() {
        resumed = false;
        BitmapHolder[] holders = this.holders;
        if (holders == null) {
            return;
        }
        for (BitmapHolder holder : holders) {
            if (holder != null) {
                holder.pause();
            }
        }
    }

    public void refreshPages() {
        // Off the UI thread, the holder reset is posted to the view's queue rather than run here.
        if (Utils.isUiThread()) {
            redrawNow();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.resetHolders(TextDraw.this);
                }
            });
        }
    }

    public void resetExcursionStates() {
        // A new list replaces the old one, so any other reference keeps the old states.
        excursionStates = null;
        excursionStates = new BookExcursionStateList();
    }

    public final String getTextAt(float x, float y) {
        if (settings.pageMode == 1) {
            try {
                return getTextAtInPage(x, y);
            } catch (Exception e) {
                e.getMessage();
                return "";
            }
        }
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        // An empty ring yields null here, while page mode yields "" on failure.
        if (pageBitmaps != null && pageBitmaps.size() == 0) {
            return null;
        }
        // Positions are measured from the top padding before mapping into content.
        float contentY = y - getPaddingTop();
        float offset = this.scrollOffset;
        PageInfo info = getPageInfo(offset <= 0.0F ? offset - contentY : offset + contentY, false);
        int pageIndex = info.pageIndex;
        // The page index must be below the ring size and the page present.
        if (pageIndex < this.pageBitmaps.size() && this.pageBitmaps.getPageAt(pageIndex) != null) {
            // The hit line height is font size plus bottomInset.
            PageBitmap.ParaInfo paraInfo = this.pageBitmaps.getPageAt(pageIndex).findParaInfo(info.offset, settings.isVerticalText(), fontSize + bottomInset);
            return this.pageBitmaps.getPageAt(pageIndex).getTextAt(paraInfo.index, x, info.offset);
        }
        return null;
    }

    public boolean hasPageContent() {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        return pageBitmaps != null && pageBitmaps.size() > 0;
    }

    public void onResume() {
        resumed = true;
        BitmapHolder[] holders = this.holders;
        if (holders == null) {
            return;
        }
        for (BitmapHolder holder : holders) {
            if (holder != null) {
                holder.resume();
            }
        }
        redraw();
    }

    public final void checkPageSwitch() {
        BitmapHolder[] holders = this.holders;
        int changed = 1;
        // The current page sits in holder 1. If it is empty, the nearest neighbour is adopted
        // instead, previous before next. Those early returns never notify pageSwitchListener.
        PageBitmap currentPage = holders[1].getPage();
        int switched = 0;
        if (currentPage == null) {
            if (this.holders[0].getPage() != null) {
                applyPageBitmap(false);
                return;
            }
            if (this.holders[2].getPage() != null) {
                applyPageBitmap(true);
                return;
            }
            changed = 0;
        } else {
            int height = getHeight();
            float bottom = currentPage.getTotalHeight() + currentPage.top;
            // Integer thresholds on view height. With height 1800, a current page taller than 1200
            // that has a prev shifts backwards. If its bottom (top plus height) lies above 600 and
            // it has a next, it shifts forwards.
            if (currentPage.getTotalHeight() > height * 2 / 3 && currentPage.prev != null) {
                applyPageBitmap(false);
            } else if (bottom < height / 3 && currentPage.next != null) {
                applyPageBitmap(true);
            } else {
                // Neither threshold was met. A previous holder with positive height wins.
                // Otherwise the next page is adopted only if its bottom lies inside the view.
                BitmapHolder previousHolder = this.holders[0];
                PageBitmap previousPage;
                int previousChanged;
                if (previousHolder != null && (previousPage = previousHolder.getPage()) != null && previousPage.getTotalHeight() > 0.0F) {
                    applyPageBitmap(false);
                    previousChanged = 1;
                    switched = 1;
                } else {
                    previousChanged = 0;
                }
                if (switched == 0) {
                    BitmapHolder nextHolder = this.holders[2];
                    if (nextHolder != null) {
                        PageBitmap nextPage = nextHolder.getPage();
                        if (nextPage != null && nextPage.getTotalHeight() + nextPage.top < height) {
                            applyPageBitmap(true);
                        } else {
                            changed = previousChanged;
                        }
                    } else {
                        changed = previousChanged;
                    }
                } else {
                    changed = previousChanged;
                }
            }
        }
        // The listener fires only when some applyPageBitmap call ran in the non-empty branch.
        if (changed != 0) {
            pageSwitchListener.onPageSwitched();
        }
    }

    public void clearNoteSelection() {
        noteHelper.clear();
    }

    public final String getTextAtInPage(float x, float y) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return "";
        }
        PageBitmap page = pageBitmaps.get(2);
        if (page != null) {
            // Page mode measures from the top padding plus the turn helper's top margin.
            float contentY = y - (getPaddingTop() + PageTurnHelper.getMargin().top);
            return page.getTextAt(page.findParaInfo(contentY, settings.isVerticalText(), fontSize + bottomInset).index, x, contentY);
        }
        return "";
    }

    public boolean isFlippingNow() {
        return flipping;
    }

    public void invalidateBitmaps() {
        for (int index = 0; index < pageBitmaps.size(); index++) {
            PageBitmap bitmap = pageBitmaps.getPageAt(index);
            if (bitmap != null) {
                bitmap.invalidate();
            }
        }
    }

    /**
     * Reuses the current note if there is one. Only the start's chapter is stored, and the result
     * is always true.
     */
    public boolean saveNoteRange(PlayData.PlayChapterInfo startInfo, PlayData.PlayChapterInfo endInfo) {
        BookNoteBean note = BookNoteHelper.getCurrentNote();
        if (note == null) {
            note = new BookNoteBean();
        }
        note.setNoteBeginLocation(startInfo.location);
        note.setNoteEndLocation(endInfo.location);
        note.setColor(settings.getTextColor());
        BookChapterInfo chapter = startInfo.chapter;
        BookNoteHelper.currentNote = note;
        BookNoteHelper.currentChapter = chapter;
        return true;
    }

    public void offsetRectToPage(Rect rect) {
        if (SettingContent.getInstance().pageMode != 1) {
            PageInfo info = findPageInfo(downPoint3.y);
            if (info == null) {
                rect.offsetTo(rect.left, (int) downPoint3.y);
            } else {
                int left = rect.left;
                float y = downPoint3.y;
                // The rect's centre is moved by the touch-down y minus the in-page offset, then
                // raised by a third of the font size. With fontSize 48 that is 16 px.
                rect.offsetTo(left, (int) (rect.centerY() - info.offset + y - fontSize / 3.0F));
            }
        } else {
            // Page mode only shifts right by the turn helper's left margin.
            rect.offset(PageTurnHelper.getMargin().left, 0);
        }
    }

    public long getPageEndOffset() {
        if (settings.pageMode == 1) {
            return getFirstParagraphEnd();
        }
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return 0L;
        }
        int pageCount = pageBitmaps.size();
        if (pageCount == 0) {
            return 0L;
        }
        float offset = this.scrollOffset;
        int paraCount = 0;
        PageInfo info = getPageInfo(offset, false);
        int pageIndex = info.pageIndex;
        if (pageIndex >= 0 && pageIndex < pageCount) {
            PageBitmap page = this.pageBitmaps.getPageAt(pageIndex);
            if (page == null) {
                return 0L;
            }
            LinkedList<TXTParagraph> paragraphs = page.getParagraphs();
            if (paragraphs != null) {
                paraCount = paragraphs.size();
            }
            if (paraCount == 0) {
                // An empty page ends where the previous page's last paragraph ends
                try {
                    // Index 0 leaves no previous page, so the lookup throws and 0 is returned.
                    TXTParagraph last = this.pageBitmaps.getPageAt(pageIndex - 1).getParagraphs().getLast();
                    return last.getOffsetAt(last.getCharCount() - 1);
                } catch (Exception e) {
                    return 0L;
                }
            }
            PageBitmap.ParaInfo paraInfo = page.findParaInfo(info.offset, settings.isVerticalText(), fontSize + bottomInset);
            int paraIndex = paraInfo.index;
            // A hit beyond the paragraph list yields 0.
            if (paraIndex >= paraCount) {
                return 0L;
            }
            TXTParagraph paragraph = paragraphs.get(paraIndex);
            if (paragraph.isTerminal()) {
                return paragraph.getEndOffset();
            }
            // Returns the offset of the character after the hit. Hit 4 in a 10-character paragraph
            // gives character 5's offset, and a hit on the last character gives the paragraph end.
            if (paraInfo.offset + 1 < paragraph.getCharCount()) {
                return paragraph.getOffsetAt(paraInfo.offset + 1);
            }
            return paragraph.getEndOffset();
        }
        return 0L;
    }

    public boolean isHorizontalMode() {
        return settings.pageMode == 1;
    }

    public final boolean handleTouchEvent(MotionEvent event) {
        // Any touchState other than normalTouchState consumes every event untouched.
        if (touchState != normalTouchState) {
            return true;
        }
        if (!scrollTouching && SettingContent.getInstance().isNoteEnabled() && handleBrightnessTouch(event)) {
            return true;
        }
        // Masking with 0xff drops the pointer-index bits. 0, 1 and 2 are then MotionEvent's down,
        // up and move.
        int action = event.getAction() & 0xff;
        if (action == 0) {
            downPoint3.x = event.getX();
            downPoint3.y = event.getY();
        }
        if (action == 1) {
            JumpState jumpState = this.jumpState;
            if (jumpState != null && jumpState.getOffset() != 0) {
                // At the last page with no next chapter, a negative jump offset is dropped, so
                // releasing cannot scroll past the end.
                if (isAtLastPage() && !hasNextChapter() && this.jumpState.getOffset() < 0) {
                    this.jumpState.setOffset(0);
                }
                if (this.jumpState.getOffset() != 0) {
                    // The jump offset is subtracted from scrollOffset and the result clamped.
                    // Anything within ±1 snaps to exactly 0.
                    float clamped = clampOffset(scrollOffset -= (float) this.jumpState.getOffset());
                    scrollOffset = clamped;
                    if (clamped < 1.0F && clamped > -1.0F) {
                        scrollOffset = 0.0F;
                    }
                    postInvalidate();
                    this.jumpState.setOffset(0);
                }
                // Type -1001 lets the release continue into normal handling. Every other type
                // consumes it here.
                if (this.jumpState.getType() != -1001) {
                    // The key passed to Utils.isAllowed is built from the jump type, so each type
                    // is gated separately.
                    if (this.handler != null && Utils.isAllowed(this.jumpState.getType() | 0xff0f0000, 5000)) {
                        this.handler.sendEmptyMessage(this.jumpState.getType());
                    }
                    return true;
                }
            }
            if (menuShowing) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-2);
                }
                return true;
            }
            if (guideShowing) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-12);
                }
                return true;
            }
        }
        // While the menu or guide is showing, down and move are consumed too, not only up.
        if (menuShowing) {
            return true;
        }
        if (guideShowing) {
            return true;
        }
        // Auto-reading consumes the whole gesture. Only the release sends a message, and which one
        // depends on whether the end was reached.
        if (autoReading) {
            if (action == 1) {
                if (!isEndReached()) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(6);
                    }
                } else if (isEndReached() && isEndHandled()) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(-6);
                    }
                }
            }
            return true;
        }
        if (isFlippingNow()) {
            if (action == 1) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-8);
                }
            }
            return true;
        }
        // When interrupted, flipping or locked, the event is consumed without reaching the gesture
        // detector.
        if (!interrupted && !flipping && !isLocked) {
            if (isNoteSelectionOn && isNoteActive) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(100009);
                }
            }
            // An active note menu swallows every touch. A release only hides the menu.
            if (noteHelper.isActive()) {
                if (action == 1) {
                    noteHelper.setMenuVisible(false);
                }
                return true;
            }
            if (action == 0) {
                noteHelper.setMenuVisible(false);
            }
            NoteProcessHelper helper = noteHelper;
            if (helper.selecting && helper.onHandleTouch(event)) {
                return true;
            }
            if (handleOverlayTouch(event.getX(), event.getY(), action)) {
                return true;
            }
            if (action == 0) {
                touchStarted = true;
                downPoint3.x = event.getX();
                downPoint3.y = event.getY();
                if (inputLocked) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(100003);
                    }
                    return true;
                }
                if (brightShow) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(100008, event));
                    }
                    // Returning false on a down means this view receives no further events of that
                    // gesture.
                    return false;
                }
                if (isReadyToTurn() && interceptTap) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(113, event));
                    }
                    // Same as above: the rest of the gesture is given up after handing the down to
                    // the handler.
                    return false;
                }
                if (this.settings.pageMode == 1) {
                    if (isReadyToTurn()) {
                        pageTurner.setState(0);
                        scrollTouching = true;
                        // Stops any running fling so the new drag starts from the current scroll
                        // position.
                        scroller2.forceFinished(true);
                        isCancelable = false;
                        lastMoveY = downY = event.getY();
                        lastMoveX = downX = event.getX();
                        // Start time for the short-tap check on release.
                        animStartTime = System.currentTimeMillis();
                        if (!isInCenterArea(event)) {
                            isCancelable = true;
                        }
                    } else if (this.settings.isCurlMode()) {
                        if (!Utils.isAllowed(100991, 250)) {
                            return false;
                        }
                        if (this.settings.getCurlType() == 0) {
                            stopScroll();
                            if (!cancelPending && pageTurner != null) {
                                cancelPending = false;
                                isCancelable = false;
                                float x = event.getX();
                                float y = event.getY();
                                PointF downPoint = this.downPoint;
                                downPoint.x = x;
                                downPoint.y = y;
                                pageTurner.startTurn(x, y, true);
                                // A down in the centre area leaves isCancelable false and does not
                                // start the turn immediately.
                                if (!isInCenterArea(event)) {
                                    if (isTurnAllowed(x, y, action) && canInteract()) {
                                        pageTurner.moveTurn(x, y, true);
                                        exposeBitmaps();
                                    }
                                    isCancelable = true;
                                }
                            }
                        } else {
                            stopScroll();
                            if (!cancelPending && pageTurner != null) {
                                cancelPending = false;
                                isCancelable = false;
                                float x = event.getX();
                                float y = event.getY();
                                PointF downPoint = this.downPoint;
                                downPoint.x = x;
                                downPoint.y = y;
                                pageTurner.beginDrag(x, y);
                                if (!isInCenterArea(event)) {
                                    if (isTurnAllowed(x, y, action) && canInteract()) {
                                        pageTurner.dragTo(x, y);
                                        exposeBitmaps();
                                    }
                                    isCancelable = true;
                                }
                            }
                        }
                    } else if (!isInCenterArea(event)) {
                        isCancelable = true;
                    } else {
                        isCancelable = false;
                    }
                    // A touch near the top edge opens the brightness control
                    if (SettingContent.getInstance().isNoteEnabled() && event.getY() < Utils.dpToPx(60.0F) && firstIndex < contentOffset) {
                        isTopEdgeTap = true;
                        isBrightnessChanging = false;
                        return true;
                    }
                }
                NoteProcessHelper selectionHelper = noteHelper;
                selectionHelper.startSelection(event, selectionHelper.selecting);
                if (noteHelper.selecting) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(100004);
                    }
                }
            } else if (action == 2) {
                float x = event.getX();
                float y = event.getY();
                if (!cancelPending) {
                    NoteProcessHelper selectionHelper = noteHelper;
                    if (!selectionHelper.selecting && isFirstDraw) {
                        // While isFirstDraw is set and no selection is in progress, moving past
                        // the slop on either axis cancels the pending selection.
                        float distance = Math.abs(selectionHelper.getDownEvent().getX() - event.getX());
                        int slop = PageTurnHelper.touchSlop;
                        if (distance > slop || Math.abs(noteHelper.getDownEvent().getY() - event.getY()) > slop) {
                            noteHelper.cancelSelection();
                            BookNoteHelper.updateSelection(null, null);
                        }
                    }
                }
                // Hand-roll and edge states consume moves until release.
                if (isHandRoll) {
                    return true;
                }
                if (isEdgeReached) {
                    return true;
                }
                // Only single-pointer moves drive page turning or scrolling.
                if (this.settings.pageMode == 1 && event.getPointerCount() == 1 && canInteract() && pageTurner != null) {
                    if (isReadyToTurn()) {
                        pageTurner.setState(2);
                        // The first move past touchSlop on either axis arms scrolling. That move
                        // itself does not scroll.
                        if (!isCancelable) {
                            float dy = event.getY() - downY;
                            if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(dy) > touchSlop) {
                                isCancelable = true;
                            }
                        } else {
                            float scrollPosition = pageTurner.getScrollPosition();
                            // The scroll position advances by the finger's y change since the last
                            // move, then is clamped. Position 100, last y 400, current y 430 gives
                            // 130 before clamping.
                            float clamped = clampScrollPosition(event.getY() + scrollPosition - lastMoveY);
                            lastMoveY = event.getY();
                            lastMoveX = event.getX();
                            float moveX = event.getX();
                            pageTurner.moveScroll(moveX, clamped);
                            invalidate();
                        }
                        return true;
                    }
                    if (this.settings.isCurlMode()) {
                        if (this.settings.getCurlType() == 0) {
                            float slop;
                            // During a note drag the turner's own slop applies. Otherwise the
                            // shared slop does.
                            if (noteHelper.isDragging()) {
                                slop = pageTurner.getTouchSlop();
                            } else {
                                slop = PageTurnHelper.touchSlop;
                            }
                            if (isTurnAllowed(x, y, action)) {
                                cancelPending = true;
                                isCancelable = true;
                                pageTurner.setState(2);
                                // downPoint is re-anchored only after a slop-sized move, so each
                                // turn step needs at least that much movement.
                                if (Math.abs(this.downPoint.x - x) > slop || Math.abs(this.downPoint.y - y) > slop) {
                                    PointF downPoint = this.downPoint;
                                    downPoint.x = x;
                                    downPoint.y = y;
                                    prepareTurn();
                                    pageTurner.moveTurn(x, y, true);
                                    exposeBitmaps();
                                    invalidate();
                                    return true;
                                }
                            } else {
                                cancelPending = false;
                            }
                        } else {
                            if (isTurnAllowed(x, y, action)) {
                                pageTurner.setState(2);
                                this.downPoint.x = x;
                                // This curl type moves with a fixed y of 1.0, so only x follows
                                // the finger. The release passes the real y.
                                pageTurner.dragTo(x, 1.0F);
                                prepareTurn();
                                exposeBitmaps();
                                cancelPending = true;
                                if (!isInCenterArea(event)) {
                                    isCancelable = true;
                                }
                                invalidate();
                                return true;
                            }
                            cancelPending = false;
                        }
                    }
                }
                NoteProcessHelper selectionHelper = noteHelper;
                if (selectionHelper.selecting) {
                    return selectionHelper.onTouchMove(event);
                }
            } else if (action == 1) {
                // Touch state is reset first on every release that gets this far.
                resetTouchState();
                if (noteHelper.selecting && !isFirstDraw) {
                    BookNoteBean note = BookNoteHelper.getCurrentNote();
                    // A selection is reported only when its begin lies before its end. The release
                    // returns false either way.
                    if (note != null && note.getNoteBeginLocation() < note.getNoteEndLocation()) {
                        Handler handler = this.handler;
                        if (handler != null) {
                            handler.sendEmptyMessage(100005);
                        }
                        invalidate();
                    }
                    return false;
                }
                isFirstDraw = false;
                if (isHandRoll) {
                    // Hand-roll and edge flags survive the release while input is locked.
                    if (!inputLocked) {
                        isHandRoll = false;
                    }
                    return true;
                }
                if (isEdgeReached) {
                    if (!inputLocked) {
                        isEdgeReached = false;
                    }
                    return true;
                }
                if (this.settings.pageMode == 1) {
                    if (isReadyToTurn()) {
                        pageTurner.setState(1);
                        // A short tap without movement settles at the tap position
                        if (isCancelable && System.currentTimeMillis() - animStartTime < 200L && Math.abs(downY - lastMoveY) < touchSlop
                                && Math.abs(downX - lastMoveX) < touchSlop) {
                            releaseY = event.getY();
                        } else {
                            releaseY = pageTurner.getScrollPosition();
                        }
                        settleScroll(false, true);
                    } else if (this.settings.isCurlMode() && canInteract() && pageTurner != null) {
                        if (this.settings.getCurlType() == 0) {
                            float x = event.getX();
                            float y = event.getY();
                            // A cancelable turn gets one last move to the release point before
                            // finishing.
                            if (isCancelable) {
                                pageTurner.moveTurn(x, y, true);
                            }
                            pageTurner.finishTurn(x, y, true);
                        } else {
                            float x = event.getX();
                            float y = event.getY();
                            if (isCancelable) {
                                pageTurner.dragTo(x, y);
                            }
                            pageTurner.finishDrag(x, y);
                        }
                    }
                    finishHorizontalTouch(event);
                }
            }
            // The gesture detector sees only events that reached this point.
            boolean handled = this.gestureDetector.onTouchEvent(event);
            if (handled) {
                return handled;
            }
            return false;
        }
        return true;
    }

    public void updateTurnerSize() {
        PageTurnner turner = pageTurner;
        if (turner != null) {
            turner.setViewSize(getWidth(), getHeight());
        }
    }

    public final void initBounds() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width comes from the display and height from TypesetConfig.height.
        drawRect = new Rect(0, 0, displayMetrics.widthPixels, TypesetConfig.height);
    }

    public long getFirstParagraphEnd() {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return 0L;
        }
        PageBitmap page = pageBitmaps.get(2);
        if (page != null) {
            LinkedList<TXTParagraph> paragraphs = page.getParagraphs();
            if (paragraphs != null && paragraphs.size() != 0) {
                TXTParagraph first = paragraphs.getFirst();
                if (first.isTerminal()) {
                    return first.getEndOffset();
                }
                // Skips one character past startIndex. With startIndex 3 and 10 characters this
                // gives character 4's offset. A single remaining character falls to the next
                // paragraph's start, or 0 if there is none.
                if (first.getCharCount() - first.getStartIndex() > 1) {
                    return first.getOffsetAt(first.getStartIndex() + 1);
                }
                if (paragraphs.size() > 1) {
                    TXTParagraph paragraph = paragraphs.get(1);
                    return paragraph.getOffsetAt(paragraph.getStartIndex());
                }
            }
        }
        return 0L;
    }

    public boolean isLandscapeMode(float y) {
        // The y argument is not used.
        return invalidPage && getResources().getConfiguration().orientation == 2;
    }
}
