package com.tormelin.bookread.text.textpanel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import androidx.annotation.Nullable;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frameutil.ActivityHelper;
import com.tormelin.setting.SettingContent;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {
    public static final String TAG = "TextDraw";
    public static final int NO_PAGE = -1;

    public Scroller scroller;
    public Scroller scroller2;
    public int touchState;
    public PageTurnner pageTurner;
    public BitmapHolder currentHolder;
    public BitmapHolder nextHolder;
    public Rect drawRect;
    public SettingContent settings;
    public boolean isCancelable;
    public PageBitmapHolder.PageBitmapCallBack pageCallBack;
    public boolean cancelPending;
    public PageInvalidate invalidateListener;
    public Paint paint;
    public float fontSize;
    public int bottomInset;
    public boolean turnEffectDisabled;
    public int currentIndex;
    public int turnDirection;
    public GestureDetector gestureDetector;
    public ReentrantLock drawLock = new ReentrantLock();
    public final byte[] syncLock = new byte[0];
    public Paint textPaint = new Paint(1);
    public float baseOffset = 0.0F;
    public float scrollOffset = 0.0F;
    public float[] pageOffsets = new float[2];
    public int firstIndex = -1;
    public int contentOffset = -1;
    public boolean drawEnabled = true;
    public Handler handler = null;
    public int contentHeight2 = -1;

    /**
     * 页面缓存
     */
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);

    public boolean hasMoved = false;
    public boolean isLocked2 = false;
    public String pendingTag = null;
    public HandRollRunnable handRollTask = new HandRollRunnable();
    public PagingRunnable pagingTask = new PagingRunnable();
    public boolean isAnimating = false;
    public volatile boolean isLoading = false;
    public boolean actionEnabled = true;
    public boolean atEnd = false;
    public int pageScrollTarget = 0;
    public boolean animating = false;
    public int currentState = 0;
    public boolean isFirstDraw = false;
    public boolean isEdgeReached = false;
    public boolean flippingEnabled = true;
    public boolean isHandRoll = false;
    public boolean interrupted = false;
    public boolean animating2 = false;
    public boolean autoScroll = false;
    public PointF downPoint = new PointF();
    public boolean isFirstLayout = true;
    public int lineCount = 0;
    public final int invalidOffset;
    public float downX;
    public float downY;
    public float lastX;
    public float lastMoveY;
    public float lastMoveX;
    public boolean isDirty;
    public int maxPageTurn;
    public int defaultTextSize;
    public Bitmap cacheBitmap;
    public volatile boolean drawing;
    public boolean hasBackground;
    public boolean backgroundVisible;
    public boolean isAutoScroll;
    public MyHandler messageHandler;
    public Point movePoint;
    public PointF downPoint2;
    public NoteProcessHelper.InterfaceForNote noteListener;
    public final Runnable refreshTask;
    public BitmapHolder[] holders;
    public WeakReference<TextDraw> selfRef;

    public final void drawPages(Canvas canvas) {
        Rect rect = PageTurnHelper.getContentRect();

        try {
            pageTurner.setPaint(textPaint);
            // Page bitmaps are drawn relative to the content area, so the canvas is shifted down
            // by its top.
            canvas.translate(0.0F, (float) rect.top);
            // If the current holder is not ready, the slot 0 holder is drawn as the second page.
            // Otherwise an unready next holder is replaced by slot 2.
            if (currentHolder != null && !currentHolder.isReady()) {
                nextHolder = holders[0];
            } else if (nextHolder != null && !nextHolder.isReady()) {
                nextHolder = holders[2];
            }

            if (currentHolder != null) {
                pageTurner.drawPage(cacheBitmap, canvas, currentHolder, nextHolder, turnDirection);
            } else {
                drawFallback(canvas, rect);
            }
        } catch (UnsupportedOperationException e) {
            try {
                scroller2.forceFinished(true);
                drawFallback(canvas, rect);
                e.getMessage();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } catch (Throwable e) {
            try {
                scroller2.forceFinished(true);
                drawFallback(canvas, rect);
                e.getMessage();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    public void reset() {
        retryLoadPage(0);
    }

    public TextDraw(Context context) {
        this(context, null);
    }

    public TextDraw(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        invalidOffset = -2;
        downX = 0.0F;
        downY = 0.0F;
        lastX = 0.0F;
        lastMoveY = 0.0F;
        lastMoveX = 0.0F;
        isDirty = false;
        maxPageTurn = 4;
        defaultTextSize = 24;

        cacheBitmap = null;
        drawing = false;

        hasBackground = true;
        backgroundVisible = false;
        isAutoScroll = true;
        messageHandler = new MyHandler(this);
        movePoint = new Point();
        downPoint2 = new PointF();
        noteListener = new NoteProcessHelper.InterfaceForNote() {
            @Override
            public float getScrollPosition() {
                return TextDraw.accessScrollPosition(TextDraw.this);
            }

            @Override
            public Paint getTextPaint() {
                return TextDraw.accessTextPaint(TextDraw.this);
            }

            @Override
            public CircularArray<PageBitmap> getPageBitmaps() {
                return TextDraw.accessPageBitmaps(TextDraw.this);
            }

            @Override
            public void removeCallback(Runnable runnable) {
                TextDraw.this.removeCallbackSafe(runnable);
            }

            @Override
            public PageInfo getPageInfo(float offset, boolean isPreLoading) {
                return TextDraw.accessPageInfo(TextDraw.this, offset, isPreLoading);
            }

            @Override
            public int getInvalidOffset() {
                return TextDraw.accessInvalidOffset(TextDraw.this);
            }

            @Override
            public int getPageCount() {
                return TextDraw.accessPageCount(TextDraw.this);
            }

            @Override
            public Context getContext() {
                return TextDraw.accessContext(TextDraw.this);
            }

            @Override
            public int getHeight() {
                return TextDraw.this.getHeight();
            }

            @Override
            public int getScreenHeight() {
                return TextDraw.accessScreenHeight(TextDraw.this);
            }

            @Override
            public int getScreenWidth() {
                return TextDraw.accessScreenWidth(TextDraw.this);
            }

            @Override
            public boolean isWiderThanContent() {
                return TextDraw.accessScreenWidth(TextDraw.this) > TextDraw.this.contentOffset;
            }

            @Override
            public BitmapParaInfo getBitmapParaInfo(float offset) {
                return TextDraw.computeBitmapPara(TextDraw.this, offset);
            }

            @Override
            public void invalidate() {
                TextDraw.invalidateContent(TextDraw.this);
            }

            @Override
            public void sendMessage(int what) {
                // Messages are dropped while no handler is set.
                if (TextDraw.accessHandler(TextDraw.this) != null) {
                    TextDraw.this.handler.sendEmptyMessage(what);
                }
            }

            @Override
            public PageInfo findPageInfo(float offset) {
                return TextDraw.this.findPageInfo(offset);
            }

            @Override
            public boolean isAtEnd() {
                return TextDraw.accessAtEnd(TextDraw.this);
            }

            @Override
            public void setLoading(boolean loading) {
                TextDraw.setLoadingState(TextDraw.this, loading);
            }

            @Override
            public float getFirstLineBottom() {
                return TextDraw.accessFirstLineTop(TextDraw.this) + TextDraw.this.bottomInset;
            }

            @Override
            public int getLineMode() {
                return SettingContent.getInstance().getLineMode();
            }

            @Override
            public void notifyPageChanged() {
                TextDraw.this.notifyPageChanged();
            }

            @Override
            public View getView() {
                return TextDraw.this;
            }

            @Override
            public int getContentHeight() {
                return TextDraw.accessContentHeight(TextDraw.this);
            }

            @Override
            public float getPageOffset(int pageIndex) {
                return TextDraw.accessPageOffset(TextDraw.this, pageIndex);
            }

            @Override
            public void setCurrentNote(BookNoteBean bean, BookChapterInfo bookChapterInfo) {
                TextDraw.this.setCurNoteBean(bean);
                TextDraw.this.setCurNoteBeanBookChapterInfo(bookChapterInfo);
            }
        };
        refreshTask = new Runnable() {
            @Override
            public void run() {
                TextDraw.this.refreshPages2();
            }
        };
        holders = new BitmapHolder[3];
        // Initialization is skipped in the layout editor preview. The self reference is weak so it
        // does not keep the view alive.
        if (!this.isInEditMode()) {
            this.selfRef = new WeakReference<>(this);
            this.initView(context);
        }
    }

    public class HandRollRunnable implements Runnable {
        public int direction;

        public int targetY;

        public boolean isFirstRun = true;

        public void startFling(int velocity) {
            if (velocity != 0) {
                this.direction = velocity <= 0 ? -1 : 1;
                // Removing pending callbacks first keeps a single roll loop running when a new
                // fling starts.
                TextDraw.this.removeCallbacks(this);
                // A negative velocity starts at Integer.MAX_VALUE and a positive one at 0, so the
                // fling always has the full 0 to Integer.MAX_VALUE range to travel in. targetY
                // keeps the last position already applied.
                int startY = targetY = velocity < 0 ? Integer.MAX_VALUE : 0;
                TextDraw.accessScroller(TextDraw.this).fling(0, startY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
                TextDraw.this.post(this);
                isFirstRun = true;
            }
        }

        @Override
        public void run() {
            // The loop ends on its own once hand rolling is turned off.
            if (!TextDraw.accessHandRolling(TextDraw.this)) {
                return;
            }

            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();

            // On the first frame the scroller may still sit at its start value (0, or
            // Integer.MAX_VALUE for a negative fling). That would give a zero delta and end the
            // roll at once, so currY is nudged one step toward the fling. For a start of 0, currY
            // becomes 1, frame is -1 and distance is 1.
            if ((currY == 0 || targetY == currY) && isFirstRun) {
                isFirstRun = false;
                currY = currY == 0 ? 1 : currY - 1;
            }

            isFirstRun = false;
            // The amount scrolled this frame is the change since the last applied position. A true
            // result from canScrollBy ends the loop without finishing paging.
            int frame = targetY - currY;
            if (frame != 0) {
                float distance = -frame;
                if (canScrollBy(distance, false)) {
                    return;
                }

                try {
                    handleScroll(distance);
                    targetY = currY;
                    // Each applied step records its position and schedules the next one in 50 ms.
                    // An exception is reported and ends the loop.
                    postDelayed(this, 50L);
                } catch (Throwable e) {
                    AnalyticsSa.onError(e);
                }
            } else {
                // The fling has stopped. The cache is refreshed only if the offset has passed the
                // offset of page index 2 in the direction of travel.
                if (direction == 1) {
                    if (scrollOffset < -getPageOffset2(2)) {
                        refreshCurrent();
                    }
                } else if (direction == -1) {
                    if (scrollOffset > -getPageOffset2(2)) {
                        refreshCurrent();
                    }
                }

                drawEnabled = false;
                finishPaging();
                sendUpdateMessage();
            }
        }

        public HandRollRunnable() {}
    }

    public static class PageInfo {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public class PagingRunnable implements Runnable {
        public static final int FAST_SCROLL_STEP = 5;
        public static final int MIN_SCROLL_STEP = 1;
        public int totalDistance;
        public int stepSize;
        public int movedSoFar;
        public int direction;
        public int lastDistance = Integer.MAX_VALUE;

        public PagingRunnable() {
        }

        public final void turnPage(int direction, boolean requestLoad) {
            // interceptScroll gets a fixed probe of 5 in the turn's direction. A true result
            // cancels the turn before any state changes.
            if (direction == -1 && TextDraw.interceptScroll(TextDraw.this, -5.0F, true)) {
                return;
            } else if (direction == 1 && TextDraw.interceptScroll(TextDraw.this, 5.0F, true)) {
                return;
            }

            this.direction = direction;

            // scroll mode 0 moves step by step, mode 1 flips whole pages
            if (TextDraw.accessSettings(TextDraw.this).scrollMode == 0) {
                TextDraw.this.isAnimating = true;
                if (this.direction == 1) {
                    pageScrollTarget = getTargetPage(true);
                    lastDistance = pageScrollTarget - (int) scrollOffset;
                } else {
                    pageScrollTarget = getTargetPage(false);
                    lastDistance = pageScrollTarget - (int) scrollOffset;
                }
            }

            animating = true;
            removeCallbacks(this);
            SettingContent settings = TextDraw.this.settings;
            int mode = settings.scrollMode;

            if (mode == 0) {
                totalDistance = -lastDistance;
                if (settings.isAnimationEnabled()) {
                    int total = totalDistance;
                    // With animation the distance is split into fifths, and run() clamps the last
                    // step because integer division truncates. Example: totalDistance -23 gives
                    // stepSize -4; five steps reach -20 and a clamped final step of -3 ends at
                    // -23. A distance smaller than 5 in size gives 0, so the whole distance is
                    // used as one step.
                    if ((stepSize = total / 5) == 0) {
                        stepSize = total;
                    }
                } else {
                    // Without animation the first step is totalDistance minus direction. run()
                    // clamps any overshoot to the remaining distance, so the move ends in one or
                    // two steps.
                    stepSize = totalDistance - this.direction;
                }
                movedSoFar = 0;
                post(this);
            } else if (mode == 1) {
                currentState = this.direction;
                synchronized (syncLock) {
                    if (pageTurner != null) {
                        SettingContent current = TextDraw.this.settings;
                        if (current != null && current.isAnimationEnabled() && !turnEffectDisabled) {
                            int turnMode = pageTurner.getTurnMode();
                            if (turnMode == 1) {
                                TextDraw.this.turnPrevious(requestLoad);
                            } else if (turnMode == 2) {
                                TextDraw.this.turnNext(requestLoad);
                            }
                            // The animated path returns here, still inside the lock, so the flag
                            // reset and postInvalidate below run only for non-animated turns.
                            return;
                        }
                    }
                    int state = currentState;
                    // Only states -1 and 1 turn a page; any other state leaves the page unchanged.
                    if (state != -1) {
                        if (state == 1) {
                            TextDraw.this.turnNext(requestLoad);
                        }
                    } else {
                        TextDraw.this.turnPrevious(requestLoad);
                    }
                }

                cancelPending = false;
                isCancelable = false;
                animating2 = false;
                animating = false;
                setPercentInvalidate();
                postInvalidate();
            }
        }

        public final boolean scrollByDelta(int distance) {
            // With an empty cache only moves larger than 4 in size act: backward ones post a page
            // redraw and forward ones a delayed layout. This is the only path that returns false.
            if (TextDraw.accessPageBitmaps(TextDraw.this) == null || pageBitmaps.size() == 0) {
                if (distance < -4) {
                    postRedrawPage(false);
                } else if (distance > 4) {
                    postLayoutDelayed();
                }

                return false;
            }

            if (distance > 0) {
                if (atEnd) return true;
                if (distance > 4) {
                    if (handler != null) {
                        handler.sendEmptyMessage(-5);
                    }
                }

                if (isAtFirstPage()) {
                    if (distance > 4) {
                        sendUpdateMessage();
                    }
                    return true;
                }

                // Positive distances move forward by lowering scrollOffset, which is clamped after
                // every change.
                scrollOffset -= distance;
                scrollOffset = clampOffset2(scrollOffset);

                // Passing the second-to-last cached page refreshes the cache, unless a load is
                // already running.
                if (((int) scrollOffset) <= -getPageOffset2(pageBitmaps.size() - 2) && !isLoading) {
                    refreshCurrent();
                }

                // Reaching the last cached page pins the offset to that page and sets atEnd. atEnd
                // blocks further forward moves until a backward move clears it.
                if (currentPageIndex() == pageBitmaps.size() - 1) {
                    scrollOffset = -getPageOffset2(pageBitmaps.size() - 1);
                    scrollOffset = clampOffset2(scrollOffset);
                    animating = false;
                    atEnd = true;
                    return true;
                }

                sendLayoutMessage();
                return true;
            } else if (distance < 0) {
                atEnd = false;
                if (distance < -4) {
                    if (handler != null) {
                        handler.sendEmptyMessage(-1);
                    }
                }

                // Once the user has moved, backward moves stop at the top of the first cached
                // page.
                if (scrollOffset >= -pageBitmaps.first().getTop() && hasMoved) {
                    scrollOffset = -pageBitmaps.first().getTop();
                    scrollOffset = clampOffset2(scrollOffset);
                    animating = false;
                    return true;
                }

                scrollOffset -= distance;
                scrollOffset = clampOffset2(scrollOffset);

                if (scrollOffset >= -getPageOffset2(2) && !isLoading) {
                    if (hasMoved) {
                        sendLayoutMessage();
                        return true;
                    }
                    refreshCurrent();
                } else if (scrollOffset >= -getPageOffset2(1)) {
                    if (hasMoved) {
                        sendLayoutMessage();
                    }
                    return true;
                }

                sendLayoutMessage();
                return true;
            }

            return true;
        }

        public final int getTargetPage(boolean next) {
            if (TextDraw.accessPageBitmaps(TextDraw.this) == null) {
                return contentHeight2;
            }
            float offset3;
            if (next) {
                offset3 = scrollOffset - contentOffset;
                // keepLastLine pulls the target back by one line (fontSize + bottomInset) so the
                // last visible line stays on screen after the turn.
                if (settings.keepLastLine) {
                    offset3 += fontSize + bottomInset;
                }
            } else {
                offset3 = scrollOffset + contentOffset;
                if (settings.keepLastLine) {
                    offset3 -= fontSize + bottomInset;
                }
            }

            // Going back while less than contentOffset from the top of the cache always targets
            // offset 0.
            if (!next && contentOffset >= -scrollOffset) {
                return 0;
            }

            PageInfo info = getPageInfo(offset3, false);
            // Indices of 5 or more, a missing cache and an empty slot all fall back to
            // contentHeight2.
            if (info.pageIndex >= 5) {
                return contentHeight2;
            }
            PageBitmap bitmap = pageBitmaps.get(info.pageIndex);
            if (bitmap == null) {
                return contentHeight2;
            }
            if (bitmap.getPageData() != null && bitmap.getPageData().isWholePage()) {
                int res = 0;

                for (int index = 0; index < info.pageIndex; ++index) {
                    PageBitmap previous = pageBitmaps.get(index);
                    if (previous == null) {
                        break;
                    }

                    res = (int) (res - previous.height);
                }

                // For a whole-page bitmap the target is the negated sum of the heights of the
                // pages before it, less one pixel. Example: two earlier pages 800 high give -1601.
                return res - 1;
            }
            float pageOffset = info.offset;
            float lineSpace = settings.getLineSpace();
            // Otherwise the target is shifted so it lines up with a line boundary inside the
            // bitmap at that offset.
            return (int) (offset3 - (bitmap.getAlignedOffset(pageOffset, lineSpace, bottomInset + fontSize, fontSize) - info.offset * 1.0F));
        }

        @Override
        public void run() {
            // Steps continue while the moved distance is short of the total, and a zero step stops
            // reposting. A zero totalDistance goes straight to the finishing branch on the first
            // run.
            if (Math.abs(movedSoFar) < Math.abs(totalDistance)) {
                if (Math.abs(movedSoFar + stepSize) > Math.abs(totalDistance)) {
                    stepSize = totalDistance - movedSoFar;
                }
                scrollByDelta(stepSize);
                movedSoFar += stepSize;

                if (stepSize != 0) {
                    post(this);
                }
            } else {
                // If the page at the current offset lies beyond the cache or the lookup throws,
                // paging finishes without snapping to pageScrollTarget.
                if (TextDraw.accessSnapEnabled(TextDraw.this)) {
                    try {
                        PageInfo info = getPageInfo(scrollOffset, false);
                        if (info.pageIndex > pageBitmaps.size()) {
                            finishPaging();
                            return;
                        }
                    } catch (Exception e) {
                        finishPaging();
                        return;
                    }

                    scrollOffset = pageScrollTarget;
                    animating = false;
                }
                if (pageBitmaps == null) {
                    finishPaging();
                    return;
                }

                if (direction == 1 && scrollOffset < -getPageOffset2(2)) {
                    refreshCurrent();
                } else if (direction == -1 && scrollOffset > -getPageOffset2(2)) {
                    refreshCurrent();
                }

                if (ActivityHelper.shouldSkipRedraw()) {
                    drawEnabled = false;
                }

                finishPaging();
                sendUpdateMessage();
            }
        }

        public static void startPaging(PagingRunnable pagingRunnable, int direction, boolean requestLoad) {
            pagingRunnable.turnPage(direction, requestLoad);
        }
    }

    /**
     * The handler holds the view weakly, so queued messages do not keep it in memory. Messages
     * that arrive after it is collected are dropped.
     */
    public static class MyHandler extends Handler {
        public final WeakReference<TextDraw> drawRef;

        public MyHandler(TextDraw textDraw) {
            drawRef = new WeakReference<>(textDraw);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (drawRef.get() != null) {
                TextDraw.handleDrawMessage(drawRef.get(), msg);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    public interface OnSizeChangeListener {
        void onSizeChanged2(int w, int h);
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
}
