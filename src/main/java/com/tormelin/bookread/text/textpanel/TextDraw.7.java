package com.tormelin.bookread.text.textpanel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import androidx.core.math.MathUtils;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.os.CdViewCompat;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.SettingContent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {
    public static int DIRECTION_FORWARD = 1;
    public static int DIRECTION_BACKWARD = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PAGING = 1;
    public static final int HAS_PAGE = 1;
    public static final int NO_PAGE = -1;
    public static final int FLIP_NONE2 = 0;
    public static final int FLIP_ACTIVE = 1;
    public static final int MODE_PAGE = 2;
    public NoteProcessHelper noteHelper;
    public Scroller scroller;
    public Scroller rollScroller;
    public float rollSpeed;
    public int touchSlop;
    public ObjectPool<PagebitmapAttachView> viewPool;
    public PageSwitchListener pageSwitchListener;
    public PageTurnner pageTurner;
    public ViewGroup parentView;
    public WaterMarkPaintHelper waterMarkPaintHelper;
    public BitmapHolder currentHolder;
    public BitmapHolder nextHolder;
    public Rect contentRect;
    public SettingContent settings;
    public boolean cancelPending;
    public PageBitmapHolder.PageBitmapCallBack pageCallBack;
    public boolean isCancelable;
    public PageInvalidate pageInvalidator;
    public Paint bgPaint;
    public float fontSize;
    public int bottomInset;
    public boolean flipping;
    public int drawState;
    public int turnDirection;
    public OnSizeChangeListener sizeChangeListener;
    public GestureDetector gestureDetector;
    public JumpState jumpState;
    public ReentrantLock lock = new ReentrantLock();
    public final byte[] syncLock = new byte[0];
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float scrollOffset = 0.0F;
    /**
     * Lower and upper bounds for scrollOffset, used by clampOffset2.
     */
    public float[] pageOffsets = new float[2];
    public boolean drawEnabled = true;
    public Handler handler = null;
    // bitmap缓存区
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean percentInvalidate = false;
    public String pendingTag = null;
    public HandRollRunnable handRollRunnable = new HandRollRunnable();
    public PagingRunnable pagingTask = new PagingRunnable();
    public volatile boolean isLoading = false;
    public boolean atEnd = false;
    public boolean waiting = false;
    public boolean animating = false;
    public Context context = null;
    public int currentState = 0;
    public boolean showNote = false;
    public boolean popWndShowing = false;
    public boolean animating2 = false;
    public boolean restoring = false;
    public BookNoteBean bookNote = null;
    public BookChapterInfo chapterInfo = null;
    public boolean touchHandled = false;
    public boolean rollingShow = false;
    public boolean searchPanelShow = false;
    public boolean rollingPanelVisible = false;
    public boolean settingPanelShow = false;
    public boolean chapterLoading = false;
    public boolean isFirstLayout = true;
    public int lineCount = 0;
    public long lastScrollTime = 0L;
    public int currentMode = TextDraw.defaultMode;
    public ArrayList<PageBitmap> pageBitmapList = null;
    public float rollOffset;
    public boolean rollPaused;
    public Bitmap rollLineBitmap;
    public volatile boolean supported;
    public boolean layoutReady;
    public boolean backgroundVisible;
    public Point movePoint;
    public PointF downPoint2;
    public NoteProcessHelper.InterfaceForNote noteInterface;
    public final Runnable refreshTask;
    public BitmapHolder[] holders;
    public WeakReference<TextDraw> selfRef;

    public static class PageInfo {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged2(int width, int height);
    }

    public void setNoting(boolean noting) {
        noteHelper.setNoting(noting);
    }

    public void setPageAttachGroup(ViewGroup v) {
        this.parentView = v;
    }

    public void setPageInvalidator(PageInvalidate invalidator) {
        this.pageInvalidator = invalidator;
    }

    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        this.pageSwitchListener = pageSwitchListener;
    }

    public void setPaging(boolean state) {
        animating = state;
    }

    public void setPercentInvalidate() {
        percentInvalidate = true;
    }

    public void setPlayBookMode(boolean state) {
        chapterLoading = state;
    }

    public void setPopWndShowing(boolean showing) {
        popWndShowing = showing;
    }

    /**
     * In rolling mode, showing the panel stops the roll scroller at once, and hiding it restarts
     * rolling.
     */
    public void setRollingPanelVisable(boolean visible) {
        this.rollingPanelVisible = visible;
        if (isRollingMode()) {
            if (visible) {
                rollScroller.forceFinished(true);
            } else {
                startScroll(false);
            }
        }
    }

    /**
     * Stops rolling and resets offset, pause and animation flags, so a new roll starts from zero.
     */
    public void setRollingShow(boolean show) {
        this.rollingShow = show;
        stopRolling();
        rollScroller.forceFinished(true);
        rollOffset = 0.0F;
        animating = false;
        rollPaused = false;
        postInvalidate();
    }

    public void setSearchPanelShow(boolean show) {
        this.searchPanelShow = show;
    }

    public void setSettingPanelShow(boolean show) {
        this.settingPanelShow = show;
    }

    public void setShowNote(boolean show) {
        showNote = show;
    }

    public void setSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public void setSpeed(float speed) {
        rollSpeed = speed;
    }

    public void setSupport(boolean support) {
        supported = support;
    }

    public void setToolControlHandler(Handler handler) {
        this.handler = handler;
    }

    public void setWaiting(boolean state) {
        waiting = state;
    }

    public void setWaterMarkPaintHelper(WaterMarkPaintHelper helper) {
        waterMarkPaintHelper = helper;
    }

    /**
     * invalidate is used on the main thread and postInvalidate elsewhere, so this can be called
     * from any thread. Any throwable is swallowed, and the page turner is still told to stop when
     * the scroller was already finished.
     */
    public void stopScroll() {
        try {
            animating2 = false;
            animating = false;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                setPercentInvalidate();
                if (com.tormelin.mainutil.tutil.Utils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
            PageTurnner turner = pageTurner;
            if (turner != null) {
                turner.setRunning(false);
            }
        } catch (Throwable e) {
        }
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * The holders array must already hold three slots. The view pool is created with 6 as its size
     * argument. noteHelper receives noteInterface as it is at this point, so assigning
     * noteInterface afterwards does not reach the helper.
     */
    public void initView(Context context) {
        for (int i = 0; i < 3; i++) {
            holders[i] = new BitmapHolder();
        }
        viewPool = ObjectPoolCenter.create(new ObjectFactory() {
            @Override
            public PagebitmapAttachView create() {
                return (PagebitmapAttachView) LayoutInflater.from(TextDraw.this.getContext())
                        .inflate(com.tormelin.R.layout.layout_page_bitmap_attach, null);
            }

            @Override
            public Object create(Context context) {
                return com.tormelin.common.data.ObjectFactoryDefaults.create(this, context);
            }

            @Override
            public void release(Object o) {
                com.tormelin.common.data.ObjectFactoryDefaults.release(this, o);
            }
        }, 6);
        pageTurner = new PageTurnner();
        CdViewCompat.setupLayer(this);
        settings = SettingContent.getInstance();
        (gestureDetector = new GestureDetector(context, this)).setIsLongpressEnabled(true);
        setLongClickable(true);
        this.context = context;
        scroller = new Scroller(getContext(), new LinearInterpolator());
        rollScroller = new Scroller(getContext(), new LinearInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rollLineBitmap = BitmapFactory.decodeResource(context.getResources(), com.tormelin.R.drawable.text_roll_line);
        initPaint();
        isFirstLayout = true;
        jumpState = new JumpState(context);
        noteHelper = new NoteProcessHelper(noteInterface);
        onInitialized();
    }

    /**
     * Rolling starts only when the current page exists and its chapter is available.
     */
    public boolean canStartRoll() {
        if (pageBitmaps.size() == 0)
            return false;

        PageBitmap pb = getCurrentPageBitmap();
        if (pb == null)
            return false;
        BookChapterInfo bookChapterInfo = pb.getChapterInfo();
        if (bookChapterInfo == null || bookChapterInfo.isUnavailable())
            return false;

        return startScroll(false);
    }

    /**
     * The running scroll is stopped first so it cannot move the turn points being set here.
     * downPoint2 must be non-null. The holders are updated between setting the touch point and
     * updating it.
     */
    public void startTurnPage(int direction) {
        stopScroll();
        flipping = false;
        PointF p = downPoint2;

        pageTurner.prepareStart(p, direction);
        pageTurner.setStartPoint(p.x, p.y);

        turnDirection = direction;
        pageTurner.setDirection(direction);
        pageTurner.setTouchPoint(p.x, p.y);
        updateHolders();
        pageTurner.updateTouchPoint(p.x, p.y);
    }

    /**
     * Keeps the offset between pageOffsets[0] and pageOffsets[1]. For example, with bounds {-3000,
     * 0}, an offset of 120 becomes 0 and -3200 becomes -3000.
     */
    public final float clampOffset2(float offset) {
        return MathUtils.clamp(offset, pageOffsets[0], pageOffsets[1]);
    }

    public BookNoteBean getNoteBean() {
        return bookNote;
    }

    /**
     * Counts the text of non-special paragraphs across the cache and returns true below 10
     * characters. An empty cache therefore counts as few, e.g. 9 characters → true.
     */
    public boolean hasFewChars() {
        int count = 0;
        if (pageBitmaps != null) {
            if (settings.readMode == 1) {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pbm = pageBitmaps.getSlot(i);
                    if (pbm != null) {
                        LinkedList<TXTParagraph> paragraphs = pbm.getParagraphs();
                        if (paragraphs != null) {
                            int listCount = paragraphs.size();
                            for (int j = 0; j < listCount; j++) {
                                if (!paragraphs.get(j).isSpecial()) {
                                    count += paragraphs.get(j).getText().length();
                                }
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    PageBitmap pbm = pageBitmaps.get(i);
                    if (pbm != null) {
                        LinkedList<TXTParagraph> paragraphs = pbm.getParagraphs();
                        if (paragraphs != null) {
                            int listCount = paragraphs.size();
                            for (int j = 0; j < listCount; j++) {
                                if (!paragraphs.get(j).isSpecial()) {
                                    count += paragraphs.get(j).getText().length();
                                }
                            }
                        }
                    }
                }
            }
        }
        return count < 10;
    }

    /**
     * Requires the current page in slot 2 to be ready and slot 3 to hold paragraphs. Otherwise a
     * delayed layout is posted. The forward turn runs only when no animation or load is in
     * progress.
     */
    public boolean tryLoadNextPage() {
        if (pageBitmaps == null) {
            return false;
        }
        if (!isCurrentPageReady()) {
            isCancelable = false;
            cancelPending = false;
            return false;
        }

        PageBitmap pageBitmap = pageBitmaps.getSlot(3);
        boolean emptyList = true;
        if (pageBitmap != null) {
            if (pageBitmap.getParagraphs() != null && pageBitmap.getParagraphs().size() > 0) {
                emptyList = false;
            }
        }
        if (emptyList) {
            isCancelable = false;
            cancelPending = false;
            postLayoutDelayed();
            return true;
        } else if (currentState == STATE_IDLE && emptyList) {
            isCancelable = false;
            cancelPending = false;
            postLayoutDelayed();
            return false;
        }

        if (!animating && !isLoading && !animating2) {
            pagingTask.turnPage(1, false);
            return true;
        }
        return false;
    }

    /**
     * Returns false when canScrollBy accepts the delta, or when there are no pages. Otherwise
     * returns true once the move is consumed. A positive delta lowers scrollOffset, e.g. -500 with
     * delta 10 becomes -510 before clamping. A negative delta raises it.
     */
    public boolean handleScroll(float delta) {
        if (canScrollBy(delta, true)) {
            return false;
        }
        if (pageBitmaps == null) return false;

        int pageCount = pageBitmaps.size();
        if (pageCount == 0) return false;

        if (delta > 0.0F) {
            // While atEnd is set and the offset is already at or past the last page's start,
            // further forward deltas are swallowed without moving.
            if (atEnd && (int) scrollOffset <= -getPageOffset2(pageCount - 1)) {
                return true;
            }
            if (delta > 4.0F && isTailPageMarked() && handler != null) {
                handler.sendEmptyMessage(-5);
            }

            if (isAtFirstPage()) {
                if (delta > 4.0F || SettingContent.getInstance().getScrollEndMode() == 0) {
                    postLayoutDelayed();
                    sendUpdateMessage();
                }
                return false;
            }

            // lineCount counts consecutive forward steps and saturates at 2. It jumps straight to
            // 2 on a step over 30 px, or once the offset is more than 50 px past the
            // third-from-last page.
            if (++lineCount <= 2 && !(delta > 30.0F)) {
                if (getPageOffset2(pageCount - 3) + scrollOffset < -50.0F) {
                    lineCount = 2;
                }
            } else {
                lineCount = 2;
            }

            scrollOffset -= delta;
            scrollOffset = clampOffset2(scrollOffset);
            refreshCurrent();

            int currentIndex = currentPageIndex();
            // Reaching the last page pins the offset to that page's start and sets atEnd. The next
            // forward scroll then returns early at the atEnd check.
            if (currentIndex == pageCount - 1) {
                scrollOffset = -getPageOffset2(pageCount - 1);
                scrollOffset = clampOffset2(scrollOffset);
                animating = false;
                atEnd = true;
                finishPaging();
                sendLayoutMessage();
                return true;
            }
            sendLayoutMessage();
            return true;
        }
        if (delta < 0.0F) {
            atEnd = false;
            if (delta < -4.0F && isAtFirstPage() && handler != null) {
                handler.sendEmptyMessage(-1);
            }

            PageBitmap pb = pageBitmaps.getFirst();
            // Scrolling back stops at the first page's top offset when the tail page is marked, so
            // the view cannot move above the first page.
            if (pb != null && scrollOffset >= -pb.getTopOffset() && isTailPageMarked()) {
                scrollOffset = -pb.getTopOffset();
                scrollOffset = clampOffset2(scrollOffset);
                animating = false;
                finishPaging();
                sendLayoutMessage();
                return true;
            }

            // This mirrors the forward counter and saturates at -2. It jumps there on a step over
            // 30 px, or when the page at index 2 lies more than 50 px ahead of the offset.
            if (--lineCount >= -2 && !(delta < -30.0F)) {
                if (getPageOffset2(2) + scrollOffset > 50.0F) {
                    lineCount = -2;
                }
            } else {
                lineCount = -2;
            }

            scrollOffset -= delta;
            scrollOffset = clampOffset2(scrollOffset);
            refreshCurrent();

            // Near the head of the list, a layout is requested with early return only when no load
            // is running and the tail page is marked.
            if (scrollOffset >= -getPageOffset2(2) && lineCount < -1 && !isLoading) {
                if (isTailPageMarked()) {
                    sendLayoutMessage();
                    return true;
                }
            } else if (scrollOffset >= -getPageOffset2(1)) {
                if (isTailPageMarked()) {
                    sendLayoutMessage();
                }
                return true;
            }

            sendLayoutMessage();
        }

        return true;
    }

    /**
     * The delayed task holds the view only weakly, so the 500 ms wait does not keep a detached
     * view alive. The listener is read again when the task runs, not when it is posted.
     */
    public final void postPageSwitch(int index) {
        WeakReference ref = selfRef;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TextDraw self = (TextDraw) ref.get();
                if (self == null) {
                    return;
                }
                if (TextDraw.getPageSwitchListener(self) != null) {
                    self.pageSwitchListener.onPageSwitched(index);
                }
            }
        }, 500L);
    }

    public BookChapterInfo getChapterInfo2() {
        return chapterInfo;
    }

    public boolean isFinished() {
        return backgroundVisible;
    }

    public final void clearNoteState() {
        noteHelper.clearSelection();
    }

    public boolean handleScrollIfIdle(float moveDelta) {
        if (isAtLastPage()) {
            return false;
        }
        return handleScroll(moveDelta);
    }

    /**
     * The attach view is removed before being added. addView rejects a child that already has a
     * parent. Height is the bitmap height in page mode (readMode 1) and the truncated
     * contentHeight in scroll mode.
     */
    public final void attachPageView(PageBitmap pm) {
        try {
            if (parentView != null) {
                parentView.removeView(pm.attachView);

                boolean isHori = SettingContent.getInstance().readMode == 1;

                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(pm.getBitmapWidth(), isHori ? pm.getBitmapHeight() : (int) pm.contentHeight);
                parentView.addView(pm.attachView, layoutParams);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * In page mode the current page always sits in slot 2, so the index is fixed. In scroll mode
     * it is derived from scrollOffset.
     */
    public int currentPageIndex() {
        if (settings.readMode == 0) {
            if (pageBitmaps == null || pageBitmaps.size() == 0) {
                return 0;
            }

            PageInfo info = getPageInfo(scrollOffset, true);
            return info.pageIndex;
        } else {
            return 2;
        }
    }

    /**
     * Scroll mode tests the whole cache, while page mode tests only slot 2.
     */
    public boolean isPageEmpty2() {
        if (SettingContent.getInstance().readMode == 0)
            return pageBitmaps == null || pageBitmaps.size() == 0 ? true : false;
        else
            return pageBitmaps.getSlot(2) == null;
    }

    /**
     * All five slots are visited, so the fixed bound must match the cache size given at
     * construction.
     */
    public void recycleBitmaps() {
        startPagingTask();
        if (pageBitmaps == null) return;
        for (int i = 0; i < 5; i++) {
            PageBitmap page = pageBitmaps.getSlot(i);
            if (page != null) {
                page.recycle();
            }
        }
    }

    /**
     * Directions 1 and 2 run a full curl and 65 and 66 run the return curl. Any other value starts
     * no scroll but still invalidates. Scroller.startScroll takes distances, so movePoint is read
     * as dx and dy from the current point, not as an end coordinate.
     */
    public final void startFlipScroll(int direction) {
        try {
            if (pageTurner != null) {
                isCancelable = false;
                cancelPending = false;
                PointF p = pageTurner.getCurrentPoint();
                pageTurner.setAlpha(255);
                pageTurner.setRunning(true);
                int duration = PageTurnner.getCurlDuration(direction);
                Point destPoint = movePoint;
                switch (direction) {
                    case 1:
                    case 2: {
                        pageTurner.computeCurlTarget(destPoint, direction);
                        scroller.startScroll((int) p.x, (int) p.y, destPoint.x, destPoint.y, duration);
                    }
                    break;
                    case 65:
                    case 66: {
                        pageTurner.computeReturnTarget(destPoint, direction);
                        scroller.startScroll((int) p.x, (int) p.y, destPoint.x, destPoint.y, duration);
                    }
                    break;
                }
                if (com.tormelin.mainutil.tutil.Utils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e1) {
            e1.getMessage();
        }
    }

    /**
     * Dragging is refused only in page mode with a cache present. A null cache always allows it.
     */
    public final boolean canDragPage(float y, float x) {
        return pageBitmaps == null || (settings.readMode != 1);
    }

    /**
     * In page mode this is the offset of the first paragraph on slot 2. In scroll mode the
     * paragraph under scrollOffset is located with the line space and fontSize + bottomInset as
     * the line height. With no cache or an empty list it returns 0.
     */
    public long getCurrentCharOffset() {
        if (pageBitmaps == null) {
            return 0;
        } else if (settings.readMode == 1) {
            PageBitmap pm = pageBitmaps.getSlot(2);
            if (pm != null) {
                return pm.getParagraphs().getFirst().getOffset(0);
            } else {
                return 0;
            }
        } else if (pageBitmaps.size() == 0) {
            return 0;
        }
        PageInfo info = getPageInfo(scrollOffset, false);
        int pm = info.pageIndex;
        if (pm < 0 || pm >= pageBitmaps.size() || pageBitmaps.get(pm) == null) {
            return 0;
        }
        if (pageBitmaps.get(pm).getParagraphs().size() == 0) {
            //显示出错，上一页最后一段
            return pageBitmaps.get(pm - 1).getParagraphs().getLast().getOffset(0);
        }
        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(pm).findParagraph(info.offset, settings.getLineSpace(), fontSize + bottomInset);
        return pageBitmaps.get(pm).getParagraphs().get(paraInfo.index).getOffset(0);
    }

    public boolean hasLoadingPage() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return false;
        }
        for (int i = 0; i < pageBitmaps.size(); i++) {
            PageBitmap pb = pageBitmaps.get(i);
            if (pb != null && pb.isPending() && pb.loading) {
                return true;
            }
        }
        return false;
    }

    /**
     * The refresh task and all handler messages are dropped along with the holders, so no queued
     * work runs on released bitmaps.
     */
    public void releaseResources() {
        removeCallbackSafe(refreshTask);
        viewPool = null;

        for (BitmapHolder h : holders) {
            if (h != null) {
                h.recycle();
            }
        }
        if (context != null) {
            context = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same flow as startFlipScroll, but y is fixed at 0, so only horizontal motion is animated.
     */
    public final void startHorizontalFlip(int direction) {
        try {
            if (pageTurner != null) {
                isCancelable = false;
                cancelPending = false;
                PointF p = pageTurner.getCurrentPoint();
                pageTurner.setAlpha(255);
                pageTurner.setRunning(true);
                int duration = pageTurner.getSlideDuration(direction);
                Point targetPoint = movePoint;
                switch (direction) {
                    case 1:
                    case 2: {
                        pageTurner.computeSlideTarget(targetPoint, direction);
                        scroller.startScroll((int) p.x, 0, targetPoint.x, 0, duration);
                    }
                    break;
                    case 65:
                    case 66: {
                        pageTurner.computeReturnTarget(targetPoint, direction);
                        scroller.startScroll((int) p.x, 0, targetPoint.x, 0, duration);
                    }
                    break;
                }
                if (com.tormelin.mainutil.tutil.Utils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e1) {
            e1.getMessage();
        }
    }

    /**
     * pageBitmaps must be non-null. Ready means slot 2 holds a page whose chapter exists and is
     * available.
     */
    public final boolean isCurrentPageReady() {
        PageBitmap currentPage = pageBitmaps.getSlot(2);
        if (currentPage != null && currentPage.getChapterInfo() != null && !currentPage.getChapterInfo().isUnavailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 or 2 for the two turn directions, and 0 only for a tap in the middle third when
     * the earlier mode checks do not decide. The swipe threshold uses integer division, so a 1080
     * px wide view gives 1080 / 24 = 45 px. A tap on the left half returns 2 instead of 1 when
     * leftTapPrevious is set.
     */
    public int getTurnDirection(float startX, float currentX, int mode) {
        int screenWidth = getWidth();
        float xDiff = currentX - startX;
        int result = 1;

        if (mode != 1 || !(xDiff < -screenWidth / 24)) {
            if ((mode != 1 || !(xDiff > PageTurnHelper.touchThreshold)) && (mode != 2 || !(xDiff > screenWidth / 24))) {
                if (mode == 2 && xDiff < -PageTurnHelper.touchThreshold) {
                    return result;
                }
                if (mode == 1 && startX < screenWidth >> 1) {
                    if (!SettingContent.getInstance().leftTapPrevious) {
                        return result;
                    }
                } else if ((mode != 1 || !(startX > screenWidth >> 1)) && (mode != 2 || !(startX > screenWidth >> 1))) {
                    if (mode == 2 && startX < screenWidth >> 1) {
                        if (!SettingContent.getInstance().leftTapPrevious) {
                            return result;
                        }
                    } else {
                        int threshold = PageTurnHelper.touchThreshold;
                        if (xDiff < -threshold) {
                            return result;
                        }
                        if (!(xDiff > threshold)) {
                            if (currentX < screenWidth / 3) {
                                if (!SettingContent.getInstance().leftTapPrevious) {
                                    return result;
                                }
                            } else if (!(currentX > screenWidth * 2 / 3)) {
                                return 0;
                            }
                        }
                    }
                }
            }
            result = 2;
        }
        return result;
    }

    /**
     * Page mode checks only slot 2's paragraphs, while scroll mode checks whether the whole cache
     * is empty.
     */
    public boolean isContentEmpty() {
        return pageBitmaps == null ||
                (settings.readMode == 1 ?
                        (pageBitmaps.getSlot(2) == null || pageBitmaps.getSlot(2).getParagraphs() == null || pageBitmaps.getSlot(2).getParagraphs().size() == 0) :
                        (pageBitmaps.size() == 0));
    }

    /**
     * This falls back to a plain draw when turn animation is off or no current holder exists. Type
     * 0 draws a curl and any other type draws a slide. A throw during either stops the scroll and
     * draws the fallback, so the frame still shows a page.
     */
    public final void drawPage(Canvas canvas) {
        Rect drawRect = PageTurnHelper.getDrawRect();

        BitmapHolder holder = currentHolder;

        if (!settings.isTurnAnimationEnabled()) {
            drawFallback(canvas, drawRect);
            return;
        }

        if (holder == null) {
            stopScroll();
            drawFallback(canvas, drawRect);
            return;
        }

        if (settings.getTurnAnimationType() == 0) {
            if (currentMode == DIRECTION_FORWARD || currentMode == DIRECTION_BACKWARD
                    || ((animating || (cancelPending && isCancelable)) && canInteract())) {
                try {
                    pageTurner.setPaint(textPaint);
                    pageTurner.drawCurl(canvas, holder, nextHolder, turnDirection);

                    updateViewVisibility(false, true);
                } catch (Throwable e) {
                    stopScroll();
                    drawFallback(canvas, drawRect);
                }
            }
            else {
                drawFallback(canvas, drawRect);
            }
        } else // 平移演示
        {
            if (currentMode == DIRECTION_FORWARD || currentMode == DIRECTION_BACKWARD
                    || ((animating || (cancelPending && isCancelable)) && canInteract())) {
                try {
                    pageTurner.setPaint(textPaint);
                    pageTurner.drawSlide(canvas, holder, nextHolder, turnDirection);

                    updateViewVisibility(false, true);
                } catch (Throwable e) {
                    stopScroll();
                    drawFallback(canvas, drawRect);
                }
            }
            else {
                drawFallback(canvas, drawRect);
            }
        }
    }

    /**
     * The curl start point is rebuilt from downPoint2 only when the page turner reports it needs a
     * reset. The slide path skips this setup.
     */
    public final void startTurnAnimation() {
        final SettingContent setInfo = this.settings;
        if (setInfo == null)
            return;
        final PageTurnner flipController = this.pageTurner;
        if (flipController == null)
            return;

        if (setInfo.getTurnAnimationType() == 0) {
            if (flipController.needsReset()) {
                flipping = false;

                PointF p = downPoint2;

                flipController.prepareCurlStart(p, turnDirection);
                flipController.setCurlStart(p.x, p.y, false);
                flipController.setDirection(turnDirection);
                flipController.setCurlTouch(p.x, p.y, false);
                flipController.updateCurlTouch(p.x, p.y, false);
            }
            startFlipScroll(turnDirection);
        } else {
            startHorizontalFlip(turnDirection);
        }
    }

    /**
     * Runs only while a pendingTag is set, and clears the tag before cancelling. Page mode walks
     * all five slots and skips empty ones.
     */
    public void cancelPageLoads() {
        if (pendingTag != null) {
            pendingTag = null;
            if (settings.readMode == 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        pageBitmaps.get(i).cancel();
                    }
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pb = pageBitmaps.getSlot(i);
                    if (pb != null) {
                        pb.cancel();
                    }
                }
            }
        }
    }

    /**
     * Distance from the current offset to the bottom of the line containing it. Returns 0 when a
     * page or paragraph lookup throws a NullPointerException.
     */
    public float getPageOffsetDelta() {
        float result = 0;
        try {
            PageInfo info = getPageInfo(scrollOffset, true);
            PageBitmap bitmap = pageBitmaps.get(info.pageIndex);
            result = bitmap.getLineBottom(info.offset, settings.getLineSpace(), fontSize + bottomInset, fontSize) - info.offset;
        } catch (NullPointerException e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Page mode returns true when slot 3 is empty. Scroll mode looks one view height beyond
     * scrollOffset and returns true when no content remains there. A NullPointerException yields
     * false.
     */
    public final boolean isAtFirstPage() {
        if (settings.readMode != 1 && (pageBitmaps == null || pageBitmaps.size() == 0)) {
            return true;
        }

        if (settings.readMode == 1) {
            return pageBitmaps.getSlot(3) == null ? true : false;
        } else {
            PageInfo info = getPageInfo(scrollOffset - getHeight(), false);
            try {
                PageBitmap bitmap = pageBitmaps.get(info.pageIndex);
                if (bitmap == null || bitmap.getParagraphs() == null || bitmap.getParagraphs().size() == 0 || info.pageIndex == pageBitmaps.size()) {
                    return true;
                } else if (info.pageIndex == pageBitmaps.size() - 1 && info.offset >= bitmap.contentHeight) {
                    return true;
                } else {
                    return false;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
