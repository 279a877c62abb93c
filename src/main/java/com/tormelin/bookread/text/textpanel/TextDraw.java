/*
 * Draws an e-book reader's text pages and turns touches, flings and taps into scrolling, page
 * turns, brightness changes and note selection. Pages sit in the five-slot pageBitmaps window. In
 * turnMode 0 they stack vertically and scrollOffset says how far the stack has moved, more
 * negative further down. In the other modes slot 2 is the page shown, with neighbours in slots 1
 * and 3. Loaded pages arrive through onPageLoaded, which places them, links prev and next, and
 * attaches a pooled overlay view; three BitmapHolders draw the pages around the current one.
 * Requests for more pages and menu or end events leave as numeric messages on the handler set by
 * setToolControlHandler, and calls made off the main thread are posted to it.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.BookNoteHelper;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.bookplayer.PlayData;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookBriefInfoParagraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterTitleParagraph;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frame.FrameConst;
import com.tormelin.frameutil.ActivityHelper;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.FontManager;
import com.tormelin.setting.SettingContent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reading view that shows book pages held in a five-slot CircularArray. In turnMode 0 the pages
 * are stacked vertically and scrolled. In any other mode slot 2 is the page on screen, with two
 * neighbours kept on each side.
 */
public class TextDraw extends View
        implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {
    public static final String TAG = "TextDraw";
    public static final boolean DEBUG = false;
    public static final int MODE_PAGE = 2;
    public static final int FLIP_NONE = 0;
    /**
     * Non-final values compared with currentMode in computeScroll and drawPage; once the mid-turn
     * load has been requested, computeScroll sets currentMode to DIRECTION_NONE so it is asked for
     * only once per turn.
     */
    public static int DIRECTION_FORWARD = 1;
    public static int DIRECTION_BACKWARD = 2;
    public static int DIRECTION_NONE = 3;
    public static final int MAX_CACHED_PAGES = 5;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int NO_PAGE = -1;
    /**
     * PAGE_WINDOW_SIZE - 1 is 2, the slot getChapterSummary reads as the page shown.
     */
    public static final int PAGE_WINDOW_SIZE = 3;
    public static final int STATE_PAGING = 1;
    public static final int FLIP_IDLE = 0;
    public static final int FLIP_ACTIVE = 1;
    public static final int PAGE_BUFFER_SIZE = 4;
    public static final int REFRESH_DELAY_MS = 5000;
    /**
     * Both are non-final statics left at 0. touchState and touchMode start from them, and
     * handleTouchEvent swallows every event while touchState differs from normalTouchState.
     */
    public static int normalTouchState;
    public static int defaultTouchMode;
    public static final int TURN_PREVIOUS = 1;
    public static final int TURN_NEXT = 2;
    public static final int INDEX_NONE = -1;
    public static int DIRECTION_IDLE;
    public static final int HAS_PAGE = 1;
    public static final int FLIP_NONE2 = 0;

    /**
     * Holds the view only weakly, so messages still queued cannot keep a discarded view alive. It
     * forwards to handleDrawMessage, which acts on what 0, sent by sendLayoutMessage, and what 1,
     * sent by sendUpdateMessage. The no-argument Handler constructor binds to the looper of the
     * thread that builds the view.
     */
    public static class MyHandler extends Handler {
        public final WeakReference<TextDraw> drawRef;

        public MyHandler(TextDraw draw) {
            super();
            this.drawRef = new WeakReference<>(draw);
        }

        @Override
        public void handleMessage(android.os.Message m) {
            super.handleMessage(m);

            if (drawRef.get() != null)
                drawRef.get().handleDrawMessage(m);
        }
    }

    /**
     * Filled by locatePage. pageIndex can equal pageBitmaps.size(), or point at an empty slot,
     * when the offset lies below every loaded page, so callers check it before indexing.
     */
    public static class PageInfo {
        // 当前位置所在的页下标
        public int pageIndex = 0;
        // 在该页内的偏移
        public float offset = 0.0F;
    }

    /**
     * Built by getParaInfo from the paragraph under a point. text is the whole paragraph's text,
     * not just the line touched, and handleTapNote sends it on only when isLoaded is set.
     */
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

    /**
     * Called from the runnable that onSizeChanged posts, after setViewSize has stored the new size
     * and rebuilt the bounds.
     */
    public interface OnSizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    //----------------------------field--------------------------------
    public ObjectPool<PagebitmapAttachView> viewPool;
    /**
     * Guards the read of slots 1 and 3 in hasContent and the page-mode shift in
     * PagingRunnable.turnPage, so a direction check and a shift do not interleave.
     */
    public final byte[] syncLock = new byte[0];
    public Rect clipRect;
    public Rect drawRect;
    public Paint paint;
    /**
     * The holders pageTurner draws during a turn. exposeBitmaps, startScroll and drawPages choose
     * them, and setViewSize clears them in page mode so they are chosen again.
     */
    public BitmapHolder nextHolder;
    public BitmapHolder currentHolder;
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float lastMoveX;
    /**
     * Set to the view height by setViewSize. Elsewhere it serves as the screen height: the page
     * step in getTargetPage, the note helper's getScreenHeight and the tap regions of
     * isInCenterArea.
     */
    public int contentOffset = -1;
    public OnSizeChangeListener sizeChangeListener;
    public boolean isLocked;
    /**
     * 页面缓存
     * Holds at most five pages, MAX_CACHED_PAGES. In page mode position 2 is the current page.
     * The capacity of 5 must stay equal to MAX_CACHED_PAGES, because the layout, shift and sample
     * loops hard-code slots 0 to 4 and the count 5.
     */
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean touching;
    public BitmapHolder[] holders;
    public int currentState;
    public Handler handler = null;
    /**
     * In turnMode 0 locatePage treats a more negative value as further down the stacked pages.
     * releaseFirstBitmap and onPageLoaded shift it whenever pages leave or join the head, so the
     * text on screen stays put.
     */
    public float scrollOffset = 0.0F;         // 滚动偏移（累积的滚动量）
    public PageTurnner pageTurner;
    public Scroller scroller;
    public SettingContent settings;
    public boolean isCancelable;
    public PageSwitchListener pageSwitchListener;
    public boolean cancelPending;
    /**
     * isReadyToTurn needs both drawing and invalidPage. startScroll's runnable sets both and
     * stopRolling clears both, so together they mean an auto-roll is running.
     */
    public volatile boolean drawing;
    public volatile boolean isDirty = false;
    public boolean drawEnabled = true;
    public boolean animating = false;
    public WaterMarkPaintHelper waterMarkHelper;
    public NoteProcessHelper noteHelper;
    public float fontSize;
    public boolean hasMoved;
    public int bottomInset;
    public String pendingTag = null;// 导航锚点
    public boolean isMenuLocked;
    public float progress;
    public int autoScrollMinTime;
    public int autoScrollMaxTime;
    public long lastDrawTime;
    public boolean hasBackground;
    public boolean backgroundVisible;
    public int lineCount = 0;
    public boolean isFirstLayout = true;
    public boolean chapterLoading = false;
    public boolean isBlocked = false;
    public boolean isNoteSelectionOn = false;
    /**
     * True while the auto-roll runs. While it is set, refreshPageVisibility and
     * updateBitmapVisibility hide every attach view, and centre taps send message 113 instead of
     * opening the menu.
     */
    public boolean invalidPage = false;
    public boolean brightShow = false;
    public PointF gestureDownPoint = new PointF();
    public int pageSlot = 0;
    public boolean isSettling = false;
    public boolean isNoteActive = false;
    public PointF turnStartPoint = new PointF();
    public boolean isSwitching = false;
    public boolean animating2 = false;
    public boolean isEdgeReached = false;
    public boolean hEShow = false;
    public boolean hEShowSecondary = false;
    public boolean interrupted = false;
    public boolean inputLocked = false;
    public boolean flipping;
    public boolean isHandRoll = false;
    public boolean clickDisabled = false;
    public boolean isFirstDraw = false;
    public boolean flippingEnabled = true;
    public boolean animating3 = false;
    public NoteProcessHelper.InterfaceForNote noteListener;
    public BookNoteBean bookNote = null;
    public boolean autoScroll = false;
    public boolean atEnd = false;
    public BookChapterInfo chapterInfo = null;
    /**
     * Set to the view width by setViewSize. It is read as the width by the brightness swipe,
     * isInCenterArea and the note helper's getScreenWidth.
     */
    public int firstIndex = -1;
    public PointF downPoint = new PointF();
    public int currentIndex = -1;
    public float downX;
    public float downY;
    public float x;
    /**
     * One runnable object per view, so removeCallbacks(pagingTask) in finishPaging cancels any
     * step still queued.
     */
    public PagingRunnable pagingTask = new PagingRunnable();
    public BookExcursionStateList excursionStates = new BookExcursionStateList();
    public boolean isAnimating = false;
    public HandRollRunnable handRollTask = new HandRollRunnable();
    public volatile boolean isLoading = false;
    public int turnDirection;
    public float lastX;
    /**
     * The scroll offset a PagingRunnable run settles on once its steps are done. It moves by the
     * same amount as scrollOffset when pages are added or removed at the head, so the target keeps
     * pointing at the same text.
     */
    public int pageScrollTarget = 0;
    public int contentHeight = -1;
    public int contentHeight2 = -1;
    /**
     * exposeBitmaps only tries it: if the lock is held, the holder update is skipped rather than
     * waited for.
     */
    public ReentrantLock drawLock = new ReentrantLock();
    public int lastBitmapIndex = -1;
    public int lastCharIndex = -1;
    /**
     * Runs refreshPageVisibility. postRefresh and startPagingTask remove any pending copy before
     * posting, so at most one is queued.
     */
    public final Runnable refreshTask;
    public MyHandler messageHandler;
    public Context context = null;
    public boolean isTopEdgeTap = false;
    public Bitmap cacheBitmap;
    /**
     * Lower and upper bounds for scrollOffset, used by clampOffset.
     */
    public float[] pageOffsets = new float[2];
    /**
     * Compared with DIRECTION_FORWARD and DIRECTION_BACKWARD in computeScroll and drawPage. While
     * it holds either value, drawPage keeps drawing the turn even when no animation flag is set.
     */
    public int currentMode = TextDraw.FLIP_NONE;
    public int pageBufferIndex = 0;
    public ArrayList<PageBitmap> pageBitmapList = null;
    public PageBitmapHolder.PageBitmapCallBack pageCallBack;
    public boolean isBrightnessChanging = false;
    public WeakReference<TextDraw> selfRef;
    public boolean isNoteBeginning;
    /**
     * Fixed at -2 and only handed to the note helper through noteListener.getInvalidOffset.
     */
    public final int invalidOffset;
    public ViewGroup parentView;
    public GestureDetector gestureDetector;
    /**
     * Tracks how far the reader pulls past the ends in scroll mode. scrollBy writes it, and
     * handleTouchEvent applies and clears its offset when the finger lifts.
     */
    public JumpState jumpState;
    public Point screenPoint;
    public float touchOffset = 0.0F;
    public long lastTouchTime = 0L;
    public long animStartTime;
    public int touchSlop;
    public float baseOffset = 0.0F;           // 基准偏移（排版完成时的位置）
    public boolean interceptTap = false;
    public boolean guideShowing = false;
    public boolean autoReading = false;
    public boolean drawingEnabled = true;
    /**
     * handleTouchEvent compares this with normalTouchState and ignores every touch while they
     * differ.
     */
    public int touchState = TextDraw.normalTouchState;
    public int pendingPageIndex = -1;
    public float releaseY;
    public float lastMoveY;
    public boolean scrollTouching;
    public boolean resumed;
    public boolean touchStarted;
    public long lastScrollTime;
    public float downScrollOffset;
    public int scrollState;
    public Paint bitmapPaint;
    public boolean suspended;
    public boolean skipAnimation;
    public int lastPageIndex = -1;
    public boolean headReached = false;
    public boolean tailReached = false;
    public boolean panelShown = false;
    public boolean secondaryPanelShown = false;
    public boolean noteStarted = false;
    public boolean scrolling = false;
    public int slideDirection = 0;
    public boolean dialogShowing = false;
    public int scrollDistance = 0;
    public int touchMode = TextDraw.defaultTouchMode;
    /**
     * Both stay -1 until setViewSize runs. handleSingleTapByRegion then falls back to the display
     * height, and updateClipRect builds no rectangle.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    public int touchStartX;
    public int touchStartY;
    public ViewGroup containerView;
    public BitmapHolder fromHolder;
    public Rect pageRect;
    public BitmapHolder toHolder;
    public Rect contentRect;
    public PageInvalidate invalidateListener;
    public Paint auxPaint;
    public float fontHeight;
    public int lineSpace;
    public int drawWidth;
    /**
     * Set by initBounds to the screen height minus the banner, the top padding and the bottom
     * margin. It bounds long-press y and note line stepping.
     */
    public int pageHeight = -1;
    public boolean needFullDraw = true;
    public boolean autoScrolling = false;
    public boolean layoutPending = false;
    public boolean pageLocked = false;
    public volatile boolean released;
    public boolean exposeEnabled;
    public boolean attached;
    public boolean visibleToUser;
    public PointF touchPoint;
    public int touchRange;
    public int turnBottomInset;
    public boolean enableTouch;
    public boolean isAutoScroll;
    public Point movePoint;
    public int lastViewHeight;
    public boolean listenSettingShow;
    public int textColor;
    public boolean directTurn;
    public int textSize;
    public boolean keyWordRequest;
    public float previousOffset = 0.0F;
    public int pageWidth = -1;
    public int drawHeight = -1;
    public boolean waitFlipPending = false;
    public String keywords = null;
    public boolean actionEnabled = true;
    public boolean noteEditing = false;
    public boolean isJumping = false;
    public BookNoteBean curNoteBean = null;
    public boolean listenSettingHide = false;
    public boolean touchConsumed = false;
    public boolean autoLoadNext = true;
    /**
     * -1 means the display size is used. setViewSize replaces both with the view's real size
     * before calling initBounds.
     */
    public int fixedWidth = -1;
    public int fixedHeight = -1;
    public float flipOffset;
    public float flipStartOffset;
    public boolean isAttached;
    public boolean attachViewsVisible;
    /**
     * Drives the auto-roll line from downX down to contentHeight. scroller is a separate Scroller
     * used for turn animations and flings.
     */
    public Scroller rollScroller;
    public float rollSpeed;
    public Paint bgPaint;
    public int drawState;
    public boolean percentInvalidate = false;
    public boolean waiting = false;
    public boolean showNote = false;
    public boolean popWndShowing = false;
    public boolean restoring = false;
    public boolean touchHandled = false;
    public boolean rollingShow = false;
    public boolean searchPanelShow = false;
    public boolean rollingPanelVisible = false;
    public boolean settingPanelShow = false;
    public float rollOffset;
    public boolean rollPaused;
    public Bitmap rollLineBitmap;
    public volatile boolean supported;
    public boolean layoutReady;
    public boolean turnEffectDisabled;
    public int maxPageTurn;
    public int defaultTextSize;

    /**
     * Both shorter constructors end in the three-argument one, so every view gets the same setup.
     */
    public TextDraw(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDraw(Context context) {
        this(context, null);
    }

    public TextDraw(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // invalidOffset is final, so it has to be set here, before noteListener can hand it out.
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
        // Created on the constructing thread, so messages 0 and 1 are handled on that thread's
        // looper.
        messageHandler = new MyHandler(this);
        movePoint = new Point();
        turnStartPoint = new PointF();
        // The note helper reads view state through this adapter instead of the view's fields. It
        // exists before initView runs because initView passes it to the NoteProcessHelper
        // constructor.
        noteListener = new NoteProcessHelper.InterfaceForNote() {
            @Override
            public float getScrollPosition() {
                return TextDraw.this.scrollOffset;
            }

            @Override
            public Paint getTextPaint() {
                return TextDraw.this.textPaint;
            }

            @Override
            public CircularArray<PageBitmap> getPageBitmaps() {
                return TextDraw.this.pageBitmaps;
            }

            @Override
            public void removeCallback(Runnable runnable) {
                TextDraw.this.removeCallbackSafe(runnable);
            }

            @Override
            public PageInfo getPageInfo(float offset, boolean isPreLoading) {
                return TextDraw.this.getPageInfo(offset, isPreLoading);
            }

            @Override
            public int getInvalidOffset() {
                return TextDraw.this.invalidOffset;
            }

            @Override
            public int getPageCount() {
                return TextDraw.this.pageBitmaps.size();
            }

            @Override
            public Context getContext() {
                return TextDraw.this.context;
            }

            @Override
            public int getHeight() {
                return TextDraw.this.getHeight();
            }

            // Screen height and width come from contentOffset and firstIndex, which setViewSize
            // fills with the view's height and width; both are -1 before the first size change.
            @Override
            public int getScreenHeight() {
                return TextDraw.this.contentOffset;
            }

            @Override
            public int getScreenWidth() {
                return TextDraw.this.firstIndex;
            }

            // True when the view is wider than it is tall, using the same two fields. For a 1920
            // by 1080 view it returns true.
            @Override
            public boolean isWiderThanContent() {
                return TextDraw.this.firstIndex > TextDraw.this.contentOffset;
            }

            @Override
            public BitmapParaInfo getBitmapParaInfo(float offset) {
                return TextDraw.this.getParaInfoSafe(offset);
            }

            @Override
            public void invalidate() {
                TextDraw.this.invalidate();
            }

            @Override
            public void sendMessage(int what) {
                if (TextDraw.this.handler != null) {
                    TextDraw.this.handler.sendEmptyMessage(what);
                }
            }

            @Override
            public PageInfo findPageInfo(float offset) {
                return TextDraw.this.getPageInfo(offset, false);
            }

            @Override
            public boolean isAtEnd() {
                return TextDraw.this.atEnd;
            }

            @Override
            public void setLoading(boolean loading) {
                TextDraw.this.setLoading(loading);
            }

            // The bottom of the first text line, measured as one font size plus bottomInset.
            @Override
            public float getFirstLineBottom() {
                return TextDraw.this.fontSize + TextDraw.this.bottomInset;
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
                return TextDraw.this.contentHeight;
            }

            // Sums the heights of the pages before pageIndex through getPagesHeight, which gives
            // the top of that page within the stacked pages.
            @Override
            public float getPageOffset(int pageIndex) {
                return TextDraw.this.getPagesHeight(pageIndex);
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
                TextDraw.this.refreshPageVisibility();
            }
        };
        // Three slots, filled by initView: 0 holds the page before, 1 the current page, 2 the page
        // after.
        holders = new BitmapHolder[3];
        // Layout editors report edit mode. In that case no helpers, settings or pools are created,
        // and onDraw and computeScroll return at once.
        if (!this.isInEditMode()) {
            this.selfRef = new WeakReference<>(this);
            this.initView(context);
        }
    }

    /**
     * noteHelper must exist, so this is only valid after initView. Every turn path that consults
     * it is blocked by any one of the menu, blocked, switching, note-processing, hand-roll or edge
     * flags.
     */
    public final boolean canInteract() {
        return !this.isMenuLocked && !this.isBlocked && !this.isSwitching&& !noteHelper.isProcessing && !isHandRoll && !isEdgeReached;
    }

    /**
     * redrawNow refreshes every holder's bitmap. Off the main thread the call is posted, because
     * the holders may only be touched on the UI thread's queue.
     */
    public void refreshPages() {
        if (com.tormelin.frame.Utils.isMainThread()) {
            redrawNow();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.this.redrawNow();
                }
            });
        }
    }

    /**
     * Finds the page and in-page offset at scrollOffset, then builds a title. For a chapter that
     * must be bought it uses the purchase reply's fewLines or the chapter name. Otherwise it takes
     * the line under the top of the screen, or the first line of the paragraph after a
     * chapter-title paragraph. The result is cut to 30 characters.
     */
    public String getCurrentTitle() {
        if (pageBitmaps == null)
            return "";
        int size = pageBitmaps.size();
        if (size == 0)
            return "";
        PageInfo pInf = getPageInfo(scrollOffset, false);
        int pos = pInf.pageIndex;
        // A located index outside the cached pages means the offset lies past the loaded text, so
        // there is no title.
        if (pos < 0 || pos >= size) return "";
        PageBitmap pageBitmap = pageBitmaps.get(pos);
        String title = "";
        LinkedList<TXTParagraph> paras = pageBitmap.getParagraphs();

        if ( paras == null || paras.isEmpty()){
            return title;
        }
        BookChapterInfo info = pageBitmap.getChapterInfo();
        if (info.needsPurchase()) {
            Response_20002_AmountNotEnough output = info.getAmountNotEnough();
            title = output == null ? title : output.fewLines;
            if (StringUtil.isEmpty(title)) {
                // 显示默认的章节标题
                title = info.chapterName;
            }
        } else {
            PageBitmap.ParaInfo paraInfo = pageBitmap.findParaInfo(pInf.offset);
            TXTParagraph paragraph = paras.get(paraInfo.paragraphIndex);
            if (paragraph instanceof ChapterTitleParagraph) {
                // 章节标题后面的段落作为标题
                TXTParagraph p = paraInfo.paragraphIndex + 1 < paras.size() ? paras.get(paraInfo.paragraphIndex + 1) : null;
                String text = null;
                if (p != null) text = p.getText(0);
                title = StringUtil.isEmpty(text) ? title : text;
            }
            if (StringUtil.isEmpty(title) && paragraph != null) {
                title = paragraph.getText(paraInfo.lineIndex);
            }
        }

        // A 45-character line comes back as its first 30 characters; shorter titles are returned
        // whole.
        int len = title.length();
        if (len > 30) return title.substring(0, 30);
        else return title;
    }

    /**
     * True when there is nothing to show, the current page has no paragraphs or needs purchase, or
     * isAtFirstPage reports that no page follows the text on screen.
     */
    public final boolean isPageEmpty() {
        // In turnMode 1 the empty list check is skipped and the current page is judged
        // directly.
        if (settings.turnMode != 1) {
            if (pageBitmaps == null || pageBitmaps.size() == 0)
                return true;
        }

        boolean atFirstPage = isAtFirstPage();

        PageBitmap pageBitmap = getCurrentPageBitmap();

        boolean flag = pageBitmap == null || pageBitmap.getParagraphs() == null || pageBitmap.getParagraphs().size() <= 0;
        // Only a page that does have paragraphs gets the purchase check, so the result is true for
        // either an empty page or a charged one.
        flag = flag ? flag : pageBitmap.getChapterInfo().needsPurchase();

        return flag ? true : atFirstPage;
    }

    /**
     * Scroll-mode drawing. Each holder draws its page at that page's current top, and holders with
     * no page draw nothing. The loop needs all three holders to exist, as initView guarantees.
     */
    public final void drawHolders(Canvas canvas) {
        for (BitmapHolder h : holders) {
            PageBitmap b = h.getPage();
            if (b != null) {
                h.draw(canvas, 0, b.getTop(), textPaint);
            }
        }
    }

    /**
     * One attempt to begin the auto-roll over the next page. It sends message 114, stops any roll,
     * refreshes the attach views, then checks slot 3. If slot 3 is empty it retries every 500 ms
     * through a weak reference until num reaches 6, then asks for a layout instead. Once slot 3 is
     * ready it starts rollScroller from downX to the bottom.
     */
    public void retryLoadPage(final int num) {
        handler.sendEmptyMessage(114);
        rollScroller.forceFinished(true);
        flipping = false;
        animating = true;
        setPercentInvalidate();
        turnDirection = 2;
        this.refreshPageVisibility();
        // Slot 3 is the next page in page mode; the roll only starts once it holds paragraphs.
        PageBitmap pb = pageBitmaps.get(3);
        if (pb == null || pb.getParagraphs() == null || pb.getParagraphs().size() <= 0) {
            // 下一页尚未就绪，稍后重试
            currentHolder = holders[1];
            if (num < 6) {
                final WeakReference<TextDraw> ref = new WeakReference<>(this);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final TextDraw view = ref.get();
                        // A view released by releaseResources has a null context, which ends the
                        // retry chain.
                        if (view == null || view.context == null) return;
                        view.retryLoadPage(num + 1);
                    }
                }, 500);
            } else {
                postLayoutDelayed();
            }
        } else {
            updateHolders(false);
            PointF d = new PointF(0,0);
            // d is zero, so the turner keeps its current x and its y goes to the top before the
            // roll begins.
            pageTurner.moveTo(pageTurner.getCurrentPoint().x + d.x, d.y);
            pageTurner.setDirection(turnDirection);
            pageTurner.down(d.x, d.y);
            // downX holds the roll line's y, since computeScroll writes each roll position into
            // it, so the roll resumes from there.
            int startY1 = (int) downX;
            int end = contentHeight;
            float f = (progress / 100);
            int maxTime = autoScrollMaxTime;
            // 按速度和剩余距离计算滚动时长
            int duration = (int) ((maxTime - (maxTime - autoScrollMinTime) * f)
                    * ((float) (end - startY1) / end) * 1000.0F);
            int dy = end - startY1;
            rollScroller.startScroll(0, startY1, 0, dy, duration);
            postInvalidate();
        }
    }

    public void updatePages(boolean redraw) {
        this.noteHelper.update(redraw);
    }

    /**
     * The first line of slot 2's first paragraph, cut to 30 characters. Any failure, such as an
     * empty paragraph list, gives an empty string.
     */
    public String getFirstParagraphText() {
        if (pageBitmaps == null)
            return "";

        PageBitmap pb = pageBitmaps.get(2);
        if (pb != null) {
            try {
                TXTParagraph text = (TXTParagraph) pb.getParagraphs().get(0);
                String temp = text.getText(text.getStartLine());
                return temp.length() > 30 ? temp.substring(0, 30) : temp;
            } catch (Throwable e) {
                e.getMessage();
            }
        }

        return "";
    }

    public boolean isScrollingActive() {
        return isAnimating;
    }

    /**
     * Scroll mode invalidates the content of every cached page, page mode only the shown page when
     * it has content. markPagesDirty(true) then marks the holders and asks for pages again with
     * message 11111.
     */
    public void rebuildPages() {
        int theme = SettingContent.getInstance().turnMode;
        if (theme == 0) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap pageBitmap = pageBitmaps.get(i);
                if (pageBitmap != null)
                    pageBitmap.invalidateContent();
            }
        } else {
            PageBitmap pageBitmap = pageBitmaps.get(2);
            if (pageBitmap != null && pageBitmap.hasContent()) {
                pageBitmap.invalidateContent();
            }
        }
        markPagesDirty(true);
    }

    /**
     * The first test only returns early; the result is simply drawing && invalidPage, which is
     * true while an auto-roll runs.
     */
    public boolean isReadyToTurn() {
        boolean flag = drawing;
        if (!flag) return false;

        return invalidPage && drawing;
    }

    /**
     * When the next page is ready, it asks the loader for more pages after it.
     */
    public void checkNextPageReady() {
        PageBitmap nextPage = pageBitmaps.get(3);
        if (nextPage != null && nextPage.ready) {
            postLayoutDelayed();
        }
    }

    /**
     * Reads the shown slot. For a charged chapter the text comes from the purchase reply or the
     * chapter name. Otherwise the loop skips chapter-title and empty paragraphs and uses the start
     * line of the first paragraph with text. Any exception gives an empty string.
     */
    public String getChapterSummary() {
        if (pageBitmaps == null)
            return "";
        PageBitmap pb = pageBitmaps.get(PAGE_WINDOW_SIZE - 1);
        if (pb == null) return "";
        String title = "";
        LinkedList<TXTParagraph> paras = pb.getParagraphs();
        if (paras == null || paras.isEmpty())
            return "";
        try {
            BookChapterInfo info = pb.getChapterInfo();
            if (info.needsPurchase()) {
                Response_20002_AmountNotEnough output = info.getAmountNotEnough();
                title = output == null ? title : output.fewLines;

                if (StringUtil.isEmpty(title)) {
                    // 显示默认的章节标题
                    title = info.chapterName;
                }
            } else {
                // 显示正文
                for (TXTParagraph paragraph : paras) {
                    String text = paragraph.getText(paragraph.getStartLine());
                    if (paragraph instanceof ChapterTitleParagraph) {
                        // 跳过章节标题
                        continue;
                    } else if (StringUtil.isEmpty(text)) {
                        // 内容为空，继续查找
                        continue;
                    } else {
                        title = text;
                        break;
                    }
                }
            }

            int len = title.length();
            if (len > 30) return title.substring(0, 30);
            else return title;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Hit-tests a note marker. x is first made relative to the text column by removing the content
     * rectangle's left edge. Page mode asks slot 2 with the screen y. Scroll mode converts y into
     * a stack offset, finds the page and asks it with the y inside that page.
     */
    public final boolean hitTestPage(float x, float y, int readID) {
        boolean result = false;
        if (pageBitmaps == null)
            return false;
        x -= PageTurnHelper.getContentRect().left;
        if (settings.turnMode == 1) {
            PageBitmap pageBitmap = pageBitmaps.get(2);
            if (pageBitmap != null)
                result = pageBitmap.hitTest(x, y, readID);
        } else {
            // Screen y becomes a stack offset with the same sign as scrollOffset. At scrollOffset
            // -1000, y 300 and padding 40 it is -1260, which lies 260 px further down the stacked
            // pages.
            float globalY = this.scrollOffset <= 0.f ? this.scrollOffset - y + this.getPaddingTop() : this.scrollOffset + y - this.getPaddingTop();
            TextDraw.PageInfo pInf = this.getPageInfo(globalY, false);
            PageBitmap pageBitmap = pageBitmaps.get(pInf.pageIndex);
            if (pInf.pageIndex <= pageBitmaps.size()) {
                if (pageBitmap != null) {
                    // An empty page below other pages falls back to the page before it, so a tap
                    // on the blank tail still tests the last text.
                    if (pageBitmap.getParagraphs().size() == 0 && pInf.pageIndex != 0) {
                        pageBitmap = pageBitmaps.get(pInf.pageIndex - 1);
                    }
                    if (pageBitmap != null)
                        result = pageBitmap.hitTest(x, pInf.offset, readID);
                }
            }
        }
        return result;
    }

    /**
     * Hides every attach view now and decides their visibility again after one second; any refresh
     * already queued is dropped first.
     */
    public void startPagingTask() {
        removeCallbackSafe(refreshTask);
        updateAttachViews(false, false);
        postDelayed(refreshTask, 1000L);
    }

    /**
     * 自动滑动
     */
    public boolean stopScrollIfDone()
    {
        // Only turnMode 1 ends the animation here; the result tells whether it is still
        // running.
        if (settings.turnMode == 1) {
            // The Scroller has finished its animation but the flags still say a turn is running,
            // so they are cleared here and the percent redraw is marked.
            if (scroller.isFinished() && animating) {
                scroller.abortAnimation();
                isCancelable = false;
                animating3 = false;
                animating = false;
                setPercentInvalidate();
            }
        }

        return animating;
    }

    /**
     * 获取排版起点字符偏移量
     */
    public int getCurrentOffset() {
        if (this.pageBitmaps == null || this.pageBitmaps.size() == 0)
            return 0;
        TextDraw.PageInfo pInf = this.getPageInfo(this.scrollOffset, false);
        int pos = pInf.pageIndex;
        if (pos < 0 || pos >= this.pageBitmaps.size()) return 0;
        PageBitmap pb = this.pageBitmaps.get(pos);
        if (pb == null)
            return 0;
        // An empty page stands past the end of the loaded text, so the position falls back to the
        // last line of the page before it.
        if (pb.getParagraphs().size() == 0) {
            try {
                PageBitmap pb2 = this.pageBitmaps.get(pos - 1);
                TXTParagraph para = (TXTParagraph) pb2.getParagraphs().getLast();
                return (int) para.getLinePosition(para.getLineCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            PageBitmap.ParaInfo paraInfo = pb.findParaInfo(pInf.offset);
            TXTParagraph para = (TXTParagraph) pb.getParagraphs().get(paraInfo.paragraphIndex);
            return (int) para.getLinePosition(paraInfo.lineIndex);
        }
    }

    public boolean isReady() {
        return checkReady();
    }

    /**
     * Clears the turn flags, then stops any paging and fling runs.
     */
    public final void resetTurnState() {
        applyPageState(false);
        finishPaging();
    }

    /**
     * Each run refreshes the attach views and exposure, then posts the next run, so once started
     * it repeats every 500 ms.
     */
    public void startPeriodicRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TextDraw.this.refreshState();
                TextDraw.this.startPeriodicRefresh();
            }
        }, 500L);
    }

    /**
     * 已加载相邻章节时直接翻到该章节
     */
    public boolean switchPageIfReady(boolean turnForward) {
        if (this.pageBitmaps == null) return false;
        // In turnMode 0 there is no slot window of whole pages, so this always declines.
        if (SettingContent.getInstance().turnMode == 0) return false;
        PageBitmap ensPage = pageBitmaps.get(2);
        if (ensPage == null) {
            return false;
        }
        BookChapterInfo ensChapter = ensPage.getChapterInfo();
        if (ensChapter == null) {
            return false;
        }
        if (turnForward) {
            PageBitmap firstPage = pageBitmaps.get(3);
            BookChapterInfo chapter = firstPage == null ? null : firstPage.getChapterInfo();
            if (firstPage != null && chapter != null && firstPage.ready) {
                if (chapter.chapterIndex == ensChapter.chapterIndex + 1) {
                    turnToNextPage();
                    return true;
                }
            }
        } else
        {
            PageBitmap firstPage = pageBitmaps.get(1);
            BookChapterInfo chapter = firstPage == null ? null : firstPage.getChapterInfo();
            if (firstPage != null && chapter != null && firstPage.ready) {
                if (chapter.chapterIndex == ensChapter.chapterIndex - 1) {
                    turnToPreviousPage();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Character count of the shown slot; 0 when there is no page or any call fails.
     */
    public int getPageLength() {
        if(pageBitmaps == null)return 0;
        int l = 0;
        try{
            l = pageBitmaps.get(2).getCharCount();
        }catch(Exception e){
        }
        return l;
    }

    public boolean canShowNote() {
        return this.isIdle()&&BookNoteHelper.getCurrentNote() != null;
    }

    /**
     * Shows or hides the attach views as the state requires, clears the turn flags, then queues
     * one more visibility refresh.
     */
    public final void resetPaging() {
        this.refreshPageVisibility();
        this.applyPageState(false);
        this.postRefresh();
    }

    /**
     * Rotates the three holders so the current page moves by one. Forward turns [A, B, C] into [B,
     * C, A], and backward into [C, A, B]. The holder that wrapped around is given pb, so the
     * bitmap it held is reused for the new neighbour.
     */
    public final void rotateHolders(boolean forward, PageBitmap pb) {
        BitmapHolder toRecycle;
        if (forward) {
            toRecycle = holders[0];
            holders[0] = holders[1];
            holders[1] = holders[2];
            holders[2] = toRecycle;
        } else {
            toRecycle = holders[2];
            holders[2] = holders[1];
            holders[1] = holders[0];
            holders[0] = toRecycle;
        }
        toRecycle.setPage(pb);
    }

    /**
     * Brightness swipe for touches that began at the top edge. A move more than an eighth of the
     * width away from the down point changes brightness by 50 within 20 to 255. After that
     * isBrightnessChanging swallows the rest of the gesture, so each touch makes one step.
     */
    public final boolean handleBrightnessTouch(MotionEvent event) {
        // Brightness gestures apply only to a tap begun at the top edge, with firstIndex not above
        // contentOffset, and never in turnMode 0.
        if (!this.isTopEdgeTap || this.firstIndex > this.contentOffset || this.settings.turnMode == 0)
            return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (!this.isBrightnessChanging && this.settings.turnMode == 0) {
                    return this.gestureDetector.onTouchEvent(event);
                }
                this.isTopEdgeTap = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                this.isTopEdgeTap = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.isBrightnessChanging)
                    return true;
                int bright = this.settings.getBrightness();
                // With a 1080 px wide view the threshold is 135 px. Brightness 100 moved left by
                // 200 px becomes 50, and the window gets 50 / 255, about 0.196.
                if (event.getX() < gestureDownPoint.x - (this.firstIndex / 8)) {
                    bright -= 50;
                    if (bright < 20) {
                        bright = 20;
                    }
                } else if (event.getX() > gestureDownPoint.x + (this.firstIndex / 8)) {
                    bright += 50;
                    if (bright > 255) {
                        bright = 255;
                    }
                } else {
                    return true;
                }
                settings.setBrightness(bright);
                // context is cast to Activity, so this path needs the view to be hosted directly
                // by an activity.
                WindowManager.LayoutParams localLayoutParams = ((Activity) this.context)
                        .getWindow().getAttributes();
                localLayoutParams.screenBrightness = (bright / 255.0f);
                ((Activity) this.context).getWindow().setAttributes(localLayoutParams);
                this.isBrightnessChanging = true;
                // The handler gets the MotionEvent itself as obj, together with message 100011.
                if (this.handler != null)
                    handler.sendMessage(handler.obtainMessage(
                            100011, event));
                return true;
            default:
                return true;
        }
    }

    /**
     * One font size plus bottomInset, the height of the first line from the top of the text.
     */
    public float getTotalHeight() {
        return fontSize + bottomInset;
    }

    /**
     * Whether there is text at y. Page mode tests the shown page within its own top and bottom.
     * Scroll mode finds the page under y in the stack and falls back to the previous page when the
     * found one is empty.
     */
    public boolean hasTextAt(float y) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return false;
        }
        if (settings.turnMode == 1) {
            PageBitmap page = pageBitmaps.get(2);
            if (page != null && !(y < page.getTop()) && !(y > page.getBottom())) {
                return page.hasTextAt(y);
            }
            return false;
        }
        if (pageBitmaps.size() == 0) {
            return false;
        }
        float offset = this.scrollOffset;
        // The same screen-to-stack conversion as hitTestPage, with the padding removed.
        PageInfo info = getPageInfo(offset <= 0.0F ? offset - y + getPaddingTop() : offset + y - getPaddingTop(), false);
        PageBitmap page = this.pageBitmaps.get(info.pageIndex);
        if (info.pageIndex <= this.pageBitmaps.size() && page != null) {
            if (page.getParagraphs().size() == 0) {
                int pageIndex = info.pageIndex;
                if (pageIndex != 0) {
                    page = this.pageBitmaps.get(pageIndex - 1);
                }
            }
            return page.hasTextAt(y);
        }
        return false;
    }

    /**
     * refreshPages updates the holders and posts a redraw; redraw posts one more invalidate.
     */
    public final void redrawAll() {
        refreshPages();
        redraw();
    }

    /**
     * Moves the holders one page along. isBottom reads holders[2]'s page and loads its next page
     * into the holder that wraps around; otherwise holders[0]'s page supplies its prev. A missing
     * page puts null into that holder.
     */
    public final void applyPageBitmap(boolean isBottom) {
        PageBitmap page = holders[isBottom ? 2 : 0].getPage();
        rotateHolders(isBottom, page == null ? null : isBottom ? page.next : page.prev);
    }

    /**
     * The turner's hit test decides the direction, which is stored in turnDirection as a side
     * effect. The turn is allowed only when that neighbour slot has paragraphs.
     */
    public final boolean isTurnAllowed(float x, float y, int action) {
        return hasContent(turnDirection = pageTurner.hitTest(x, y, action));
    }

    /**
     * Maps a paragraph index on the shown page to its character position; 0 when there is no page
     * or the call fails.
     */
    public int getCharOffset(int index) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return 0;
        }
        try {
            return (int) pageBitmaps.get(2).getParagraphPosition(index);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A tap counts as a menu tap in the middle half horizontally and above the bottom fifth. With
     * tapInCenterOnly it must also be below the top third. For 1080 by 1920 that means x in (270,
     * 810), y under 1536 and, with the setting, y over 640.
     */
    public final boolean isInCenterArea(MotionEvent event) {
        float x = event.getX();
        float left = firstIndex / 4;
        return x > left && event.getX() < firstIndex * 3 / 4 && event.getY() < contentOffset * 4 / 5
                && (!settings.tapInCenterOnly || event.getY() > contentOffset / 3 && event.getY() < contentOffset * 4 / 5);
    }

    /**
     * Releases the holders' bitmaps, then rebuilds them through refreshPages, which posts a
     * redraw.
     */
    public void releaseBitmaps() {
        BitmapHolder[] holders = this.holders;
        for (BitmapHolder holder : holders) {
            holder.release();
        }
        refreshPages();
    }

    /**
     * Picks the holder revealed under the turning page. Backward (1) shows holders[0], forward (2)
     * holders[2], and the current holder is always holders[1]. Any other direction leaves
     * nextHolder as it was.
     */
    public final void exposeBitmaps() {
        if (!drawLock.isLocked()) {
            drawLock.lock();
            try {
                int turnDirection = this.turnDirection;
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

    /**
     * Direction 1 checks slot 1 (previous) and direction 2 slot 3 (next). True only when that slot
     * holds a page with at least one paragraph.
     */
    public final boolean hasContent(int direction) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        boolean result = false;
        if (pageBitmaps != null) {
            byte[] lock;
            lock = this.syncLock;
            synchronized (lock) {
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

    /**
     * Maps a character index on the shown page to the start position of its paragraph. Any
     * exception gives 0.
     */
    public long getPageOffset(int index) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return 0L;
        }
        try {
            if (pageBitmaps.get(2).getParagraphs().size() == 0) {
                return this.pageBitmaps.get(2).getParagraphs().getFirst().getBeginPosition();
            }
            int paraIndex = this.pageBitmaps.get(2).findIndex(index);
            return this.pageBitmaps.get(2).getParagraphPosition(paraIndex);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * False while a load is in progress, even when pages are cached.
     */
    public boolean hasPages() {
        boolean loading = this.isLoading;
        boolean result = false;
        if (loading) {
            return false;
        }
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        return pageBitmaps != null && pageBitmaps.size() > 0 ? true : result;
    }

    /**
     * Pauses each holder. Holders stay in place, so onResume can resume them and redraw.
     */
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

    /**
     * Replaces the list with a fresh one instead of clearing it, so a reference obtained earlier
     * through getExcursionState keeps the old state.
     */
    public void resetExcursionStates() {
        excursionStates = null;
        excursionStates = new BookExcursionStateList();
    }

    /**
     * Returns the text under a touch. Page mode delegates to getTextAtInPage and turns any failure
     * into an empty string. Scroll mode converts y into a stack offset, finds the paragraph at
     * that depth on the located page, and asks that page for the text at x.
     */
    public final String getTextAt(float x, float y) {
        if (settings.turnMode == 1) {
            try {
                return getTextAtInPage(x, y);
            } catch (Exception e) {
                e.getMessage();
                return "";
            }
        }
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps != null && pageBitmaps.size() == 0) {
            return null;
        }
        float contentY = y - getPaddingTop();
        float offset = this.scrollOffset;
        PageInfo info = getPageInfo(offset <= 0.0F ? offset - contentY : offset + contentY, false);
        int pageIndex = info.pageIndex;
        if (pageIndex < this.pageBitmaps.size() && this.pageBitmaps.get(pageIndex) != null) {
            PageBitmap.ParaInfo paraInfo = this.pageBitmaps.get(pageIndex).findParaInfo(info.offset);
            return this.pageBitmaps.get(pageIndex).getTextAt(paraInfo.paragraphIndex, x, info.offset);
        }
        return null;
    }

    public boolean hasPageContent() {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        return pageBitmaps != null && pageBitmaps.size() > 0;
    }

    /**
     * Resumes each holder and posts a redraw, since the bitmaps may have changed while paused.
     */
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

    /**
     * Scroll mode: decides whether the holders should rotate so that holders[1] keeps the page
     * filling the screen. With no current page it rotates toward whichever neighbour holds one. A
     * tall current page with a predecessor rotates backward, and a page ending above a third of
     * the view rotates forward. The listener hears of any rotation with index 0.
     */
    public final void checkPageSwitch() {
        BitmapHolder[] holders = this.holders;
        int changed = 1;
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
            float bottom = currentPage.height + currentPage.top;
            // Tested against the page's height, not its position. For a 1800 px view, any current
            // page over 1200 px high with a prev rotates backward first.
            if (currentPage.height > height * 2 / 3 && currentPage.prev != null) {
                applyPageBitmap(false);
            } else if (bottom < height / 3 && currentPage.next != null) {
                applyPageBitmap(true);
            } else {
                BitmapHolder previousHolder = this.holders[0];
                PageBitmap previousPage;
                int previousChanged;
                // Otherwise a previous holder whose page has a positive height wins, and only
                // failing that does a next page that ends above the bottom rotate forward.
                if (previousHolder != null && (previousPage = previousHolder.getPage()) != null && previousPage.height > 0.0F) {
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
                        if (nextPage != null && nextPage.height + nextPage.top < height) {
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
        if (changed != 0) {
            pageSwitchListener.onPageSwitched(0);
        }
    }

    /**
     * Clears the helper's selection and the shared current note and chapter.
     */
    public void clearNoteSelection() {
        noteHelper.clear();
        BookNoteHelper.setNote(null, null);
    }

    /**
     * Page-mode text lookup. y is made relative to the page by removing the padding (0 in page
     * mode) and the turn helper's top margin, then the paragraph at that y answers for x.
     */
    public final String getTextAtInPage(float x, float y) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return "";
        }
        PageBitmap page = pageBitmaps.get(2);
        if (page != null) {
            float contentY = y - (getPaddingTop() + PageTurnHelper.getMargin().top);
            return page.getTextAt(page.findParaInfo(contentY).paragraphIndex, x, contentY);
        }
        return "";
    }

    public boolean isFlippingNow() {
        return flipping;
    }

    /**
     * Asks each cached page to redraw itself. Empty slots are skipped.
     */
    public void invalidateBitmaps() {
        for (int index = 0; index < pageBitmaps.size(); index++) {
            PageBitmap bitmap = pageBitmaps.get(index);
            if (bitmap != null) {
                bitmap.invalidate();
            }
        }
    }

    /**
     * Fills the shared current note with the spoken range and the current text colour, creating a
     * note when none exists. The chapter is the start's, even when the range ends in another
     * chapter. It always returns true.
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

    /**
     * Moves a note popup rectangle. In scroll mode its top becomes centerY - in-page offset of the
     * down point + the down y - fontSize / 3. Page mode shifts it right by the left margin.
     */
    public void offsetRectToPage(Rect rect) {
        if (SettingContent.getInstance().turnMode != 1) {
            PageInfo info = getPageInfo(gestureDownPoint.y, false);
            if (info == null) {
                rect.offsetTo(rect.left, (int) gestureDownPoint.y);
            } else {
                int left = rect.left;
                float y = gestureDownPoint.y;
                rect.offsetTo(left, (int) (rect.centerY() - info.offset + y - fontSize / 3.0F));
            }
        } else {
            rect.offset(PageTurnHelper.getMargin().left, 0);
        }
    }

    /**
     * The position just past the start of the reading point. Page mode uses the shown page's first
     * paragraph. Scroll mode uses the paragraph under the top of the screen: its end for a title,
     * otherwise the character after the found offset, or its end when that is the last character.
     */
    public long getPageEndOffset() {
        if (settings.turnMode == 1) {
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
            PageBitmap page = this.pageBitmaps.get(pageIndex);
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
                    TXTParagraph last = this.pageBitmaps.get(pageIndex - 1).getParagraphs().getLast();
                    return last.getOffsetAt(last.getCharCount() - 1);
                } catch (Exception e) {
                    return 0L;
                }
            }
            PageBitmap.ParaInfo paraInfo = page.findParaInfo(info.offset);
            int paraIndex = paraInfo.paragraphIndex;
            if (paraIndex >= paraCount) {
                return 0L;
            }
            TXTParagraph paragraph = paragraphs.get(paraIndex);
            if (paragraph.isTitle()) {
                return paragraph.getEndPosition();
            }
            if (paraInfo.offset + 1 < paragraph.getCharCount()) {
                return paragraph.getOffsetAt(paraInfo.offset + 1);
            }
            return paragraph.getEndPosition();
        }
        return 0L;
    }

    public boolean isHorizontalMode() {
        return settings.turnMode == 1;
    }

    /**
     * The main touch router, gated in a fixed order: foreign touch state, brightness swipe, jump
     * pull on release, menu, guide, auto-reading, running flip, then locks. Past those it runs
     * note selection, the overlay panel and the turn or roll drag for DOWN, MOVE and UP. Events
     * that get through every gate finally reach the GestureDetector.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        if (touchState != normalTouchState) {
            return true;
        }
        if (!scrollTouching && SettingContent.getInstance().isBrightnessSwipe() && handleBrightnessTouch(event)) {
            return true;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The down point is stored before any gate, so the brightness swipe and tap checks have it
        // even when a gate consumes the event.
        if (action == MotionEvent.ACTION_DOWN) {
            gestureDownPoint.x = event.getX();
            gestureDownPoint.y = event.getY();
        }
        if (action == MotionEvent.ACTION_UP) {
            JumpState jumpState = this.jumpState;
            if (jumpState != null && jumpState.getOffset() != 0) {
                // At the last loaded page with no chapter after it, an upward pull cannot lead
                // anywhere, so it is dropped.
                if (isAtLastPage() && !hasNextChapter() && this.jumpState.getOffset() < 0) {
                    this.jumpState.setOffset(0);
                }
                if (this.jumpState.getOffset() != 0) {
                    // The pull is subtracted from scrollOffset and clamped, and a result within
                    // one pixel of 0 snaps to exactly 0.
                    float clamped = clampOffset(scrollOffset -= (float) this.jumpState.getOffset());
                    scrollOffset = clamped;
                    if (clamped < 1.0F && clamped > -1.0F) {
                        scrollOffset = 0.0F;
                    }
                    postInvalidate();
                    this.jumpState.setOffset(0);
                }
                // scrollBy marks a pull that stopped short of its threshold with type -1001, which
                // sends nothing. Other types are sent as messages, throttled through
                // Utils.isClickAllowed with a key built from the type and a 5000 ms window.
                if (this.jumpState.getType() != -1001) {
                    if (this.handler != null && Utils.isClickAllowed(this.jumpState.getType() | 0xff0f0000, 5000)) {
                        this.handler.sendEmptyMessage(this.jumpState.getType());
                    }
                    return true;
                }
            }
            if (isMenuLocked) {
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
        // While the menu or guide shows, every other action is swallowed too, not only the
        // release.
        if (isMenuLocked) {
            return true;
        }
        if (guideShowing) {
            return true;
        }
        // During auto-reading a release either stops reading (6) or, at the book's end with no end
        // message already queued, sends -6. All other events are swallowed.
        if (autoReading) {
            if (action == MotionEvent.ACTION_UP) {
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
            if (action == MotionEvent.ACTION_UP) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(-8);
                }
            }
            return true;
        }
        // Interrupted, flipping and locked states skip all handling and the gesture detector, and
        // still return true at the end.
        if (!interrupted && !flipping && !isLocked) {
            if (isNoteSelectionOn && isNoteActive) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(100009);
                }
            }
            // While the note helper shows its menu, touches only close that menu on release.
            if (noteHelper.isActive()) {
                if (action == MotionEvent.ACTION_UP) {
                    noteHelper.setMenuVisible(false);
                }
                return true;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                noteHelper.setMenuVisible(false);
            }
            NoteProcessHelper helper = noteHelper;
            if (helper.selecting && helper.onHandleTouch(event)) {
                return true;
            }
            if (handleOverlayTouch(event.getX(), event.getY(), action)) {
                return true;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                touchStarted = true;
                gestureDownPoint.x = event.getX();
                gestureDownPoint.y = event.getY();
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
                    // Returning false for ACTION_DOWN makes the platform stop sending this
                    // gesture's later events to the view, so only the handler message acts on it.
                    return false;
                }
                if (isReadyToTurn() && interceptTap) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(113, event));
                    }
                    return false;
                }
                if (this.settings.turnMode == 1) {
                    // Roll mode: records the down point and time for the tap check on release.
                    // isCancelable marks a touch outside the centre, which may drag the roll line.
                    if (isReadyToTurn()) {
                        pageTurner.setState(0);
                        scrollTouching = true;
                        rollScroller.forceFinished(true);
                        isCancelable = false;
                        lastMoveY = downY = event.getY();
                        lastMoveX = downX = event.getX();
                        animStartTime = System.currentTimeMillis();
                        if (!isInCenterArea(event)) {
                            isCancelable = true;
                        }
                    } else if (this.settings.isTurnAnimationEnabled()) {
                        // Downs less than 250 ms apart under the same key are ignored, so a double
                        // tap cannot start two turns.
                        if (!Utils.isClickAllowed(100991, 250)) {
                            return false;
                        }
                        // The curl style (0) and the slide style run the same setup: stop any
                        // running animation, record the down point and, outside the centre, prime
                        // the turner and the revealed holder when a turn that way is possible.
                        if (this.settings.getTurnStyle() == 0) {
                            stopScroll();
                            if (!cancelPending && pageTurner != null) {
                                cancelPending = false;
                                isCancelable = false;
                                float x = event.getX();
                                float y = event.getY();
                                PointF downPoint = this.downPoint;
                                downPoint.x = x;
                                downPoint.y = y;
                                pageTurner.down(x, y);
                                if (!isInCenterArea(event)) {
                                    if (isTurnAllowed(x, y, action) && canInteract()) {
                                        pageTurner.moveTo(x, y);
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
                                pageTurner.down(x, y);
                                if (!isInCenterArea(event)) {
                                    if (isTurnAllowed(x, y, action) && canInteract()) {
                                        pageTurner.moveTo(x, y);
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
                    if (SettingContent.getInstance().isBrightnessSwipe() && event.getY() < com.tormelin.frame.Utils.dpToPx(getContext(), 60.0F) && firstIndex < contentOffset) {
                        isTopEdgeTap = true;
                        isBrightnessChanging = false;
                        return true;
                    }
                }
                // Every DOWN that reaches here also primes note selection, and message 100004
                // follows when the helper is already selecting.
                NoteProcessHelper selectionHelper = noteHelper;
                selectionHelper.startSelection(event, selectionHelper.selecting);
                if (noteHelper.selecting) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(100004);
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                if (!cancelPending) {
                    NoteProcessHelper selectionHelper = noteHelper;
                    // On the first move, leaving the slop area around the down point cancels a
                    // pending selection and clears the shared note.
                    if (!selectionHelper.selecting && isFirstDraw) {
                        float distance = Math.abs(selectionHelper.getDownEvent().getX() - event.getX());
                        int slop = PageTurnHelper.touchSlop;
                        if (distance > slop || Math.abs(noteHelper.getDownEvent().getY() - event.getY()) > slop) {
                            noteHelper.cancelSelection();
                            BookNoteHelper.setNote(null, null);
                        }
                    }
                }
                if (isHandRoll) {
                    return true;
                }
                if (isEdgeReached) {
                    return true;
                }
                if (this.settings.turnMode == 1 && event.getPointerCount() == 1 && canInteract() && pageTurner != null) {
                    // Roll mode drag: the first move past the slop only marks the touch as a drag.
                    // Later moves shift the roll line by the finger's vertical travel, clamped to
                    // the view height. A line at 500 with the finger moving from 700 to 760 goes
                    // to 560.
                    if (isReadyToTurn()) {
                        pageTurner.setState(2);
                        if (!isCancelable) {
                            float dy = event.getY() - downY;
                            if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(dy) > touchSlop) {
                                isCancelable = true;
                            }
                        } else {
                            float scrollPosition = pageTurner.getCurrentPoint().y;
                            float clamped = clampScrollPosition(event.getY() + scrollPosition - lastMoveY);
                            lastMoveY = event.getY();
                            lastMoveX = event.getX();
                            float moveX = event.getX();
                            pageTurner.moveTo(moveX, clamped);
                            invalidate();
                        }
                        return true;
                    }
                    if (this.settings.isTurnAnimationEnabled()) {
                        if (this.settings.getTurnStyle() == 0) {
                            float slop;
                            // The slop is the turner's own while the note helper drags, otherwise
                            // the shared page-turn slop.
                            if (noteHelper.isDragging()) {
                                slop = pageTurner.getTouchSlop();
                            } else {
                                slop = PageTurnHelper.touchSlop;
                            }
                            if (isTurnAllowed(x, y, action)) {
                                cancelPending = true;
                                isCancelable = true;
                                pageTurner.setState(2);
                                // downPoint is updated each time, so the turner follows the finger
                                // in steps of at least one slop rather than on every move.
                                if (Math.abs(this.downPoint.x - x) > slop || Math.abs(this.downPoint.y - y) > slop) {
                                    PointF downPoint = this.downPoint;
                                    downPoint.x = x;
                                    downPoint.y = y;
                                    prepareTurn();
                                    pageTurner.moveTo(x, y);
                                    exposeBitmaps();
                                    invalidate();
                                    return true;
                                }
                            } else {
                                cancelPending = false;
                            }
                        } else {
                            // The slide style moves only horizontally; y is pinned at 1.
                            if (isTurnAllowed(x, y, action)) {
                                pageTurner.setState(2);
                                this.downPoint.x = x;
                                pageTurner.moveTo(x, 1.0F);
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
            } else if (action == MotionEvent.ACTION_UP) {
                resetTouchState();
                // A selection made by dragging ends here. When the note range is not empty, 100005
                // is sent and the selection is redrawn.
                if (noteHelper.selecting && !isFirstDraw) {
                    BookNoteBean note = BookNoteHelper.getCurrentNote();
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
                if (this.settings.turnMode == 1) {
                    if (isReadyToTurn()) {
                        pageTurner.setState(1);
                        // A short tap without movement settles at the tap position
                        if (isCancelable && System.currentTimeMillis() - animStartTime < 200L && Math.abs(downY - lastMoveY) < touchSlop
                                && Math.abs(downX - lastMoveX) < touchSlop) {
                            releaseY = event.getY();
                        } else {
                            releaseY = pageTurner.getCurrentPoint().y;
                        }
                        settleScroll(false, true);
                    } else if (this.settings.isTurnAnimationEnabled() && canInteract() && pageTurner != null) {
                        if (this.settings.getTurnStyle() == 0) {
                            float x = event.getX();
                            float y = event.getY();
                            if (isCancelable) {
                                pageTurner.moveTo(x, y);
                            }
                            pageTurner.up(x, y);
                        } else {
                            float x = event.getX();
                            float y = event.getY();
                            if (isCancelable) {
                                pageTurner.moveTo(x, y);
                            }
                            pageTurner.up(x, y);
                        }
                    }
                    // In page mode every release that gets this far is settled by
                    // finishHorizontalTouch, which handles taps and completes drags.
                    finishHorizontalTouch(event);
                }
            }
            // onDown returns true, so a DOWN that reaches here reports handled and the view keeps
            // getting the gesture. In page mode onSingleTapUp does nothing, since
            // finishHorizontalTouch has already handled the tap.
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
            turner.setSize(getWidth(), getHeight());
        }
    }

    /**
     * Sizes the text area. pageHeight = height - banner - top padding - bottom margin; for 2400,
     * 60, 40 and 30 that is 2270. Scroll mode keeps the full width and draws 2 px less high. Page
     * mode takes off the left margin, or both margins for dual pages. The dirty flag is then
     * cleared and the rectangles rebuilt.
     */
    public final void initBounds() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The helper receives fixedHeight as it is, so it gets -1 before setViewSize has run.
        DisplayInfoHelper.getInstance().setScreenHeight(fixedHeight);
        Rect insets = PageTurnHelper.getMargin();
        int height = (fixedHeight == -1 ? dm.heightPixels : fixedHeight) - StateBannerHelper.getBannerHeight()
                - getPaddingTop() - TypesetConfig.bottomMargin;
        pageHeight = height;
        SettingContent settings = this.settings;
        if (settings.turnMode == 0) {
            pageWidth = fixedWidth == -1 ? dm.widthPixels : fixedWidth;
            height -= 2;
            drawHeight = height;
        } else {
            if (settings.isDualPage()) {
                pageWidth = (fixedWidth == -1 ? dm.widthPixels : fixedWidth) - insets.left - insets.right;
            } else {
                pageWidth = (fixedWidth == -1 ? dm.widthPixels : fixedWidth) - insets.left;
            }
            drawHeight = pageHeight;
        }
        clearDirty();
        updatePageRects();
    }

    /**
     * The position after the first character of the shown page. A title gives its end; a paragraph
     * with two or more characters left gives the offset after its start; otherwise the second
     * paragraph's start. An empty page gives 0.
     */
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
                if (first.isTitle()) {
                    return first.getEndPosition();
                }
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
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. y is not used.
        return invalidPage && getResources().getConfiguration().orientation == 2;
    }

    /**
     * Tap handling for scroll mode and for page-mode taps. Guide, menu and dialog each take the
     * tap and send their message. An idle tap on text in a chapter with notes starts selection,
     * and open panels close. A centre tap opens the menu, or sends 113 while rolling. Other taps
     * turn the page.
     */
    public final boolean handleSingleTap(MotionEvent event) {
        if (guideShowing) {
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
        if (dialogShowing) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (!scrolling && !this.isLoading && !animating && (!cancelPending || !this.hasMoved)) {
            BookChapterInfo info = getCurrentChapterInfo();
            if ((info == null ? null : info.getNoteList()) != null) {
                String s = getTextAt(event.getX(), event.getY());
                if (s != null && !s.equals("")) {
                    float y = event.getY();
                    // y is clamped into the text area before the selection starts 40 px left of
                    // and 15 px above the touch. The clamped y travels with message 100006.
                    if (y < getPaddingTop()) {
                        y = getPaddingTop();
                    }
                    int height = this.contentHeight;
                    if (y > getPaddingTop() + height) {
                        int maxHeight = this.contentHeight;
                        y = getPaddingTop() + maxHeight;
                    }
                    noteHelper.startSelection(event.getX() - 40.0F, y - 15.0F);
                    Message message = new Message();
                    message.what = 100006;
                    message.obj = y;
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                    noteStarted = true;
                    return true;
                }
            }
        }
        // Unlike handleSingleTapByRegion, closing a panel ends the tap here.
        if (panelShown) {
            toggleHEShow();
            return true;
        }
        if (secondaryPanelShown) {
            toggleHEShowSecondary();
            return true;
        }
        if (handleAttachedTouch(event)) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        boolean inMenuArea = isInCenterArea(event);
        boolean turned = false;
        if (inMenuArea && !this.hasMoved) {
            animating = false;
            this.hasMoved = false;
            cancelPending = false;
            if (invalidPage) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(113, event));
                }
            } else {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        } else {
            if (interceptTap()) {
                return true;
            }
            try {
                excursionStates.reset();
                if (settings.isTurnAnimationEnabled()) {
                    if (isTurnAllowed(x, y, event.getAction())) {
                        exposeBitmaps();
                    }
                    // The turner's direction drives the turn: 1 back, 2 forward. 65 and 66 count
                    // as turned without asking for a page, and the animation is posted to run
                    // after this event.
                    int direction = pageTurner.getTurnDirection();
                    turnDirection = direction;
                    if (direction == 1) {
                        turned = turnToPreviousPage();
                    } else if (direction == 2) {
                        turned = turnToNextPage();
                    } else if (direction == 65 || direction == 66) {
                        turned = true;
                    }
                    if (turned && !skipAnimation) {
                        animating = true;
                        final WeakReference<TextDraw> reference = new WeakReference<>(this);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                TextDraw draw = reference.get();
                                if (draw == null) {
                                    return;
                                }
                                draw.startTurnAnimation();
                            }
                        });
                    }
                } else {
                    // The result is stored as slideDirection, so it becomes the mode of the next
                    // tap's getTurnDirection call. The tap's x is passed first and the down x
                    // second.
                    int direction = getTurnDirection(x, gestureDownPoint.x, slideDirection);
                    slideDirection = direction;
                    if (direction != 1) {
                        if (direction == 2) {
                            turnToNextPage();
                        }
                    } else {
                        turnToPreviousPage();
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return true;
    }

    public final void requestRelayout() {
        relayoutPages(false);
    }

    /**
     * Each page gets one overlay view from the pool, created on first use and kept while the page
     * lives. It is reset, bound and hidden, since refreshPageVisibility decides when it shows.
     * positionPage then adds it to the parent group.
     */
    public final void attachPageView(PageBitmap bitmap) {
        if (bitmap.attachView == null) {
            PagebitmapAttachView view = viewPool.create();
            view.setId(com.tormelin.R.id.panel_content);
            bitmap.attachView = view;
        }
        bitmap.attachView.reset();
        bitmap.attachView.bind(bitmap);
        bitmap.attachView.setVisibility(View.INVISIBLE);
        positionPage(bitmap);
    }

    /**
     * The position of the line after the one under the top of the screen: the next line of the
     * same paragraph, else the first line of the next paragraph, else the first line of the next
     * page. 0 when none exists.
     */
    public int getNextLineOffset() {
        CircularArray<PageBitmap> pages = this.pageBitmaps;
        if (pages != null && pages.size() != 0) {
            PageInfo info = getPageInfo(scrollOffset, false);
            int index = info.pageIndex;
            if (index >= 0 && index < this.pageBitmaps.size()) {
                try {
                    if (this.pageBitmaps.get(index).getParagraphs().size() == 0) {
                        CircularArray<PageBitmap> previousPages = this.pageBitmaps;
                        index--;
                        TXTParagraph last = previousPages.get(index).getParagraphs().getLast();
                        return (int) last.getLinePosition(last.getLineCount() - 1);
                    }
                } catch (Exception e) {
                    return 0;
                }
                PageBitmap.ParaInfo paraInfo = this.pageBitmaps.get(index).findParaInfo(info.offset);
                TXTParagraph paragraph = this.pageBitmaps.get(index).getParagraphs().get(paraInfo.paragraphIndex);
                if (paraInfo.lineIndex + 1 < paragraph.getLineCount()) {
                    return (int) paragraph.getLinePosition(paraInfo.lineIndex + 1);
                }
                if (paraInfo.paragraphIndex + 1 < this.pageBitmaps.get(index).getParagraphs().size()) {
                    return (int) this.pageBitmaps.get(index).getParagraphs().get(paraInfo.paragraphIndex + 1).getLinePosition(0);
                }
                index++;
                if (index < this.pageBitmaps.size()) {
                    PageBitmap bitmap = this.pageBitmaps.get(index);
                    if (bitmap != null) {
                        LinkedList<TXTParagraph> list = bitmap.getParagraphs();
                        if (list != null && list.size() > 0) {
                            TXTParagraph first = list.get(0);
                            if (first != null) {
                                return (int) first.getLinePosition(0);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    /**
     * Taps by vertical thirds. Guide, menu and dialog take the tap, and a tap on a note's text
     * sends 100007 with the text. The middle third opens the menu; the top third turns back unless
     * tapAlwaysNext, and the rest turns forward. For 1920 px the thirds split at 640 and 1280.
     */
    public final boolean handleSingleTapByRegion(MotionEvent event) {
        float screenHeight = viewHeight;
        if (screenHeight == -1.0F) {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        if (guideShowing) {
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
        if (dialogShowing) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (!scrolling && !this.isLoading && !animating) {
            BookChapterInfo info = getCurrentChapterInfo();
            if ((info == null ? null : info.getNoteList()) != null) {
                String s = getTextAt(event.getX(), event.getY());
                if (s != null && !s.equals("")) {
                    Message message = new Message();
                    message.obj = s;
                    message.what = 100007;
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                    return true;
                }
            }
        }
        // Panels are closed, but the tap still goes on to the region check.
        if (panelShown) {
            toggleHEShow();
        }
        if (secondaryPanelShown) {
            toggleHEShowSecondary();
        }
        if (handleAttachedTouch(event)) {
            return true;
        }
        float y = event.getY();
        float third = screenHeight / 3.0F;
        // 中间三分之一区域呼出菜单，上方翻上一页，其余翻下一页
        if (y > third && y < 2.0F * third && !this.isAnimating || isInMenuRegion(y)) {
            if (invalidPage) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(113, event));
                }
            } else {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        } else {
            excursionStates.reset();
            if (y < third && !settings.tapAlwaysNext) {
                try {
                    turnToPreviousPage();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                turnToNextPage();
            }
        }
        return true;
    }

    /**
     * Lays the pages out now on the main thread, or posts the layout otherwise, because attach
     * view layout params may only change on the UI thread.
     */
    public final void relayoutPages(final boolean skipLayoutParams) {
        if (com.tormelin.frame.Utils.isMainThread()) {
            layoutPagesNow(skipLayoutParams);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.this.layoutPagesNow(skipLayoutParams);
                }
            });
        }
    }

    /**
     * The strip at the bottom for the banner and bottom padding. For a 1920 px view with a 60 px
     * banner and 20 px padding it is (0, 1840, width, 1920). Nothing is built before the size is
     * known.
     */
    public final void updateClipRect() {
        if (viewWidth > 0 && viewHeight > 0) {
            clipRect = new Rect(0, viewHeight - StateBannerHelper.getBannerHeight() - TypesetConfig.bottomPadding, viewWidth, viewHeight);
        }
    }

    /**
     * Any throw, including errors, gives 0 instead of propagating.
     */
    public long computePageOffsetSafely() {
        try {
            return computePageOffset();
        } catch (Throwable e) {
            return 0L;
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    // 取一段长度超过20的文字，没有则取任意非空段落
    public String getSampleText() {
        int mode = settings.turnMode;
        String s = null;
        if (mode == 0) {
            // The break only leaves the paragraph loop, so a later page with a long paragraph
            // replaces s. The result comes from the last page that has one.
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null && bitmap.getParagraphs() != null && bitmap.getParagraphs().size() > 0) {
                    for (int j = 0; j < bitmap.getParagraphs().size(); j++) {
                        StringBuffer buffer = bitmap.getParagraphs().get(j).getText();
                        if (buffer != null && buffer.length() > 20) {
                            s = buffer.toString();
                            break;
                        }
                    }
                }
            }
            if (s == null) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    PageBitmap bitmap = pageBitmaps.get(i);
                    if (bitmap != null && bitmap.getParagraphs() != null && bitmap.getParagraphs().size() > 0) {
                        for (int j = 0; j < bitmap.getParagraphs().size(); j++) {
                            StringBuffer buffer = bitmap.getParagraphs().get(j).getText();
                            if (buffer != null && buffer.length() > 0) {
                                s = buffer.toString();
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Page mode walks the five fixed slots, including empty ones, instead of size().
            for (int i = 0; i <= 4; i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null && bitmap.getParagraphs() != null && bitmap.getParagraphs().size() > 0) {
                    for (int j = 0; j < bitmap.getParagraphs().size(); j++) {
                        StringBuffer buffer = bitmap.getParagraphs().get(j).getText();
                        if (buffer != null && buffer.length() > 20) {
                            s = buffer.toString();
                            break;
                        }
                    }
                }
            }
            if (s == null) {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap bitmap = pageBitmaps.get(i);
                    if (bitmap != null && bitmap.getParagraphs() != null && bitmap.getParagraphs().size() > 0) {
                        for (int j = 0; j < bitmap.getParagraphs().size(); j++) {
                            StringBuffer buffer = bitmap.getParagraphs().get(j).getText();
                            if (buffer != null && buffer.length() > 0) {
                                s = buffer.toString();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Scroll mode places the pages top to bottom from scrollOffset plus padding. With scrollOffset
     * -500, padding 40 and heights 1000, 1000 the tops are -460 and 540. A page is in view when
     * its top is above contentHeight and its bottom below 0. Page mode lines the attach views up
     * side by side, one view width apart.
     */
    public final void layoutPagesNow(boolean skipLayoutParams) {
        if (SettingContent.getInstance().turnMode == 0) {
            float top = scrollOffset + getPaddingTop();
            for (int i = 0; i < 5; i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null) {
                    bitmap.setTop(top);
                    float height = bitmap.height;
                    // refreshCurrent passes true and only refreshes the tops and the in-view
                    // flags, leaving the attach views' layout params alone.
                    if (!skipLayoutParams) {
                        View view = bitmap.attachView;
                        ViewGroup.LayoutParams params;
                        if (view == null) {
                            params = null;
                        } else {
                            params = view.getLayoutParams();
                        }
                        if (params instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                            marginParams.topMargin = (int) bitmap.getTop();
                            marginParams.leftMargin = 0;
                            bitmap.attachView.setLayoutParams(marginParams);
                        }
                    }
                    bitmap.setInView(!(top >= contentHeight) && !(top + height <= 0.0F));
                    top += height;
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null) {
                    View view = bitmap.attachView;
                    if (view != null) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            params.topMargin = 0;
                            // Slot 2 sits at the content left; slot 1 one width to the left and
                            // slot 3 one to the right. With width 1080 and left 40, slot 1 is at
                            // -1040 and slot 3 at 1120.
                            params.leftMargin = (i - 2) * getWidth() + PageTurnHelper.getContentRect().left;
                            bitmap.attachView.setLayoutParams(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs at once on the main thread unless forcePost, otherwise posts, so the slot shift happens
     * on the UI thread.
     */
    public void requestShiftToPreviousPage(boolean forcePost) {
        if (com.tormelin.frame.Utils.isMainThread() && !forcePost) {
            shiftToPreviousPage();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.this.shiftToPreviousPage();
                }
            });
        }
    }

    /**
     * The start position of the paragraph under the top of the screen. A title gives its begin
     * position, an empty page the end of the previous page's last paragraph.
     */
    public long computePageOffset() {
        CircularArray<PageBitmap> pages = this.pageBitmaps;
        if (pages != null && pages.size() != 0) {
            PageInfo pageInfo = getPageInfo(scrollOffset, false);
            int j = pageInfo.pageIndex;
            PageBitmap p = this.pageBitmaps.get(j);
            if (pageInfo.pageIndex <= this.pageBitmaps.size() && p != null) {
                if (this.pageBitmaps.get(j).getParagraphs().size() == 0) {
                    CircularArray<PageBitmap> previousPages = this.pageBitmaps;
                    j--;
                    return previousPages.get(j).getParagraphs().getLast().getEndPosition();
                }
                PageBitmap.ParaInfo paraInfo = this.pageBitmaps.get(j).findParaInfo(pageInfo.offset);
                TXTParagraph textParagraph = this.pageBitmaps.get(j).getParagraphs().get(paraInfo.paragraphIndex);
                if (textParagraph.isTitle()) {
                    return textParagraph.getBeginPosition();
                }
                return this.pageBitmaps.get(j).getParagraphPosition(paraInfo.paragraphIndex);
            }
        }
        return 0L;
    }

    public boolean isLoading() {
        return isLoading;
    }

    // 移除第一个PageBitmap，并把它的高度计入滚动偏移
    public final void releaseFirstBitmap() {
        PageBitmap p = pageBitmaps.removeFirst();
        if (p != null) {
            // For a 900 px page removed at scrollOffset -2000 the offset becomes -1100, so the
            // remaining pages stay where they were on screen. pageScrollTarget moves with it.
            float height = p.height;
            scrollOffset += height;
            pageScrollTarget = (int) (pageScrollTarget + height);
            recycleBitmap(p);
        }
    }

    public final void updateBitmapVisibility(PageBitmap p) {
        boolean showPic;
        // This is the same visibility rule as refreshPageVisibility. An invalid page is hidden.
        // Scroll mode without overlay shows pages. Every other case shows pages only in turnMode 1
        // when not animating and with no pending cancel.
        if (!invalidPage) {
            int mode = SettingContent.getInstance().turnMode;
            showPic = true;
            boolean horizontalShow = mode == 1 && !animating && !cancelPending;
            if (SettingContent.getInstance().turnMode != 0 || isOverlayMode()) {
                showPic = horizontalShow;
            }
        } else {
            showPic = false;
        }
        p.attachView.setVisibility(showPic ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Page mode turn back: the page in slot 4 is recycled and every slot moves up one, so [A, B,
     * C, D, E] becomes [-, A, B, C, D] and B is shown. preparePage then asks for the page before
     * slot 1, and the layout and holders follow.
     */
    public void shiftToPreviousPage() {
        CircularArray<PageBitmap> pages = this.pageBitmaps;
        PageBitmap bitmap = pages.get(4);
        this.pageBitmaps.setAt(null, 4);
        if (bitmap != null) {
            recycleBitmap(bitmap);
        }
        for (int i = 4; i > 0; i--) {
            PageBitmap previous = this.pageBitmaps.get(i - 1);
            this.pageBitmaps.setAt(previous, i);
        }
        this.pageBitmaps.setAt(null, 0);
        preparePage(false, this.pageBitmaps.get(1));
        relayoutPages(false);
        notifyPageChanged();
    }

    // 计算当前正文实际位置
    public float computeContentOffset() {
        try {
            CircularArray<PageBitmap> pages = this.pageBitmaps;
            if (pages != null && pages.size() != 0) {
                // With fontSize 40, bottomInset 10 and scrollOffset -1000 the target depth is
                // -1051. With two 800 px pages it lies in page 1, 251 px below its top, so a line
                // bottom of 280 there gives 280 + 800 - 1000 = 80.
                float height = this.scrollOffset - this.fontSize - this.bottomInset - 1.0F;
                int j = 0;
                float i = 0.0F;
                for (; j < this.pageBitmaps.size(); j++) {
                    PageBitmap p = this.pageBitmaps.get(j);
                    if (p == null) {
                        break;
                    }
                    float pageHeight = p.height;
                    if (-(i + pageHeight) < height) {
                        break;
                    }
                    i += pageHeight;
                }
                PageBitmap p = this.pageBitmaps.get(j);
                if (p == null) {
                    return -1.0F;
                }
                float offset;
                if (p.isWholePage()) {
                    offset = i + this.scrollOffset;
                } else {
                    // When a line is cut at the top edge, the depth moves one more line spacing
                    // down so the cut line is not the one measured.
                    if (p.isLineCut((this.scrollOffset - this.bottomInset + i) * -1.0F)) {
                        height -= settings.getLineSpacing();
                    }
                    float lineTop = (height + i) * -1.0F;
                    offset = p.lineBottomAt(lineTop) + i + this.scrollOffset;
                    if (this.bottomInset <= 3) {
                        offset += (float) (4 - this.bottomInset);
                        if (this.fontSize >= 50.0F) {
                            offset += 2.0F;
                        }
                    }
                    if (offset < this.fontSize * 3.0F / 4.0F) {
                        float previousLineTop = (height - settings.getLineSpacing() + i) * -1.0F;
                        i += p.lineBottomAt(previousLineTop);
                        offset = i + this.scrollOffset;
                    }
                }
                return offset < 0.0F ? this.fontSize : offset;
            }
            return -1.0F;
        } catch (Exception e) {
            e.getMessage();
            return -1.0F;
        }
    }

    public boolean isMenuShowing() {
        return isMenuLocked;
    }

    public final void releaseLastBitmap() {
        PageBitmap bitmap = pageBitmaps.removeLast();
        if (bitmap != null) {
            recycleBitmap(bitmap);
        }
    }

    /**
     * Updates the current holder first, then the next and previous. Any throw is reported to
     * analytics instead of escaping, since draw paths call this.
     */
    public void updateHolders(boolean force) {
        if (pageBitmaps == null) {
            return;
        }
        try {
            holders[1].update(force);
            holders[2].update(force);
            holders[0].update(force);
        } catch (Throwable e) {
            AnalyticsSa.reportException(e);
        }
    }

    public void requestShiftToNextPage(boolean forcePost) {
        if (com.tormelin.frame.Utils.isMainThread() && !forcePost) {
            shiftToNextPage();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.this.shiftToNextPage();
                }
            });
        }
    }

    public long findNoteLocation(float x1, float x2, float y1, float y2) {
        return noteHelper.getLocation((int) x1, (int) x2, y1, y2);
    }

    /**
     * True only in the default touch mode with turnMode 1 and turn animation on.
     */
    public boolean isTapTurnMode() {
        if (touchMode == defaultTouchMode) {
            SettingContent settings = this.settings;
            if (settings.turnMode == 1 && settings.isTurnAnimationEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frees a page that is leaving the cache. The overlay view is detached first, reset, removed
     * from the parent group and returned to the pool for attachPageView to reuse. Only then is the
     * page recycled and the callback told. A null page is ignored.
     */
    public final void recycleBitmap(PageBitmap p) {
        if (p == null) {
            return;
        }
        PagebitmapAttachView attachedView = p.attachView;
        p.clearContent();
        p.attachView = null;
        if (attachedView != null) {
            attachedView.reset();
            ViewGroup group = parentView;
            if (group != null) {
                group.removeView(attachedView);
            }
            ObjectPool<PagebitmapAttachView> pool = viewPool;
            if (pool != null) {
                pool.release(attachedView);
            }
        }
        p.recycle();
        PageBitmapHolder.PageBitmapCallBack callBack = this.pageCallBack;
        if (callBack != null) {
            callBack.onRecycle(p);
        }
    }

    public void forceUpdateHolders() {
        if (pageBitmaps == null) {
            return;
        }
        updateHolders(true);
    }

    /**
     * Page mode turn forward: the page in slot 0 is recycled and every slot moves down one, so [A,
     * B, C, D, E] becomes [B, C, D, E, -] and D is shown. headReached clears once a page leaves
     * the head, and preparePage asks for the page after slot 3.
     */
    public void shiftToNextPage() {
        PageBitmap bitmap = this.pageBitmaps.get(0);
        this.pageBitmaps.setAt(null, 0);
        if (bitmap != null) {
            headReached = false;
            recycleBitmap(bitmap);
        }
        for (int i = 0; i < 4; i++) {
            PageBitmap next = this.pageBitmaps.get(i + 1);
            this.pageBitmaps.setAt(next, i);
        }
        this.pageBitmaps.setAt(null, 4);
        preparePage(true, this.pageBitmaps.get(3));
        relayoutPages(false);
        notifyPageChanged();
    }

    public float getNoteSelectionStart() {
        return noteHelper.getSelectionStart();
    }

    // 笔记是否位于当前页起点或之后
    public boolean isNoteAtOrAfterPage() {
        if (isNoteMode()) {
            BookChapterInfo info = BookNoteHelper.getNoteChapter();
            if (info == null) {
                return false;
            }
            BookNoteBean note = BookNoteHelper.currentNote;
            if (note == null) {
                return false;
            }
            PageInfo pageInfo = new PageInfo();
            computePageInfo(pageInfo, scrollOffset);
            PageBitmap bitmap = pageBitmaps.get(pageInfo.pageIndex);
            if (bitmap == null) {
                return false;
            }
            BookChapterInfo chapter = bitmap.chapterInfo;
            if (chapter == null) {
                return false;
            }
            if (SettingContent.getInstance().turnMode == 1 && !bitmap.hasContent()) {
                return true;
            }
            if (bitmap.containsParagraph(BookBriefInfoParagraph.class)) {
                return true;
            }
            long start = bitmap.getStartLocation();
            if (start > 0L) {
                return !((info.chapterIndex != chapter.chapterIndex || note.getNoteBeginLocation() < start) && info.chapterIndex <= chapter.chapterIndex);
            }
        }
        return false;
    }

    /**
     * Always applies the visibility, since skipIfSame is false, so views hidden by a touch come
     * back at once.
     */
    public final void refreshPageVisibility() {
        if (pageBitmaps == null) {
            return;
        }
        boolean visible;
        if (!invalidPage) {
            int mode = SettingContent.getInstance().turnMode;
            visible = true;
            boolean horizontalVisible = mode == 1 && !animating && !cancelPending;
            if (SettingContent.getInstance().turnMode != 0 || isOverlayMode()) {
                visible = horizontalVisible;
            }
        } else {
            visible = false;
        }
        updateAttachViews(visible, false);
    }

    public void applyPaintStyle() {
        textPaint.setTextSize(fontSize);
        textPaint.setSubpixelText(true);
        textPaint.setStrokeWidth(1.0F);
        textPaint.setColor(settings.getTextColor());
        textPaint.setTypeface(FontManager.getInstance().getTypeface());
    }

    public float getNoteSelectionEnd() {
        return noteHelper.getSelectionEnd();
    }

    /**
     * The same checks as isNoteAtOrAfterPage, against the page's end. A chapter index below
     * chapterCount is true, and a page in chapter chapterCount is true when pos is at or past the
     * page's end location.
     */
    public boolean isPageAtChapterEnd(long pos, int chapterCount) {
        if (!canShowNote())
            return false;
        PageInfo info = new PageInfo();
        computePageInfo(info, scrollOffset);

        PageBitmap page = pageBitmaps.get(info.pageIndex);
        if (page == null) {
            return false;
        }
        BookChapterInfo chapterInfo = page.chapterInfo;
        if (chapterInfo == null) {
            return false;
        }
        if (SettingContent.getInstance().turnMode == 1 && !page.hasContent()) {
            return true;
        }
        if (page.containsParagraph(BookBriefInfoParagraph.class)) {
            return true;
        }
        long endPosition = page.getEndLocation();
        if (endPosition > 0) {
            int chapterIndex = chapterInfo.chapterIndex;
            if (chapterCount > chapterIndex) {
                return true;
            }
            if (chapterIndex == chapterCount && pos >= endPosition) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through turnPage(false), which steps back a page with PagingRunnable direction -1.
     */
    public boolean turnPageForward() {
        return turnPage(false);
    }

    /**
     * Refreshes the multi-check hint in every attach view from the shared multi-check state, then
     * lets each page refresh its view.
     */
    public void updateMultiCheckHints() {
        if (pageBitmaps == null) {
            return;
        }

        for (int i = 0, j = pageBitmaps.size(); i < j; i++) {
            PageBitmap page = pageBitmaps.get(i);
            if (page != null && page.attachView != null) {
                View img_mulity_check_hint = page.attachView
                        .findViewById(com.tormelin.R.id.img_mulity_check_hint);
                if (img_mulity_check_hint != null) {
                    img_mulity_check_hint
                            .setSelected(SettingContent.getInstance().getMultiCheckState() == 1);
                }
                page.refreshView();
            }
        }
    }

    public void disablePageTurn() {
        isFirstLayout = false;
    }

    public float convertToNoteOffset(float offset) {
        return noteHelper.toNoteOffset(offset);
    }

    /**
     * Page mode only reports not empty when slot 3 has paragraphs and is not marked as a chapter
     * end; other modes need any cached page.
     */
    public boolean isPageListEmpty() {
        boolean result = true;
        if (settings.turnMode != 1 && (pageBitmaps == null || pageBitmaps.size() == 0)) {
            return true;
        }
        if (settings.turnMode == 1) {
            PageBitmap pageBitmap = this.pageBitmaps.get(3);
            if (pageBitmap != null && pageBitmap.getParagraphs() != null
                    && pageBitmap.getParagraphs().size() > 0 && !pageBitmap.isChapterEnd) {
                result = false;
            }
            return result;
        }
        return false;
    }

    /**
     * Steps back a page after the gates: running flip (-8), menu on a pull (-2), blocked (-12) and
     * open panels. With animation the turner is primed for direction 1 first and animated only
     * when tryTurnPage accepts the turn. Without it the turn runs directly, with flipping set for
     * its duration. It always returns true.
     */
    public boolean turnPage(boolean isPull) {
        if (isFlippingNow()) {
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }
        if (isMenuLocked && isPull) {
            if (handler != null) {
                handler.sendEmptyMessage(-2);
            }
            return true;
        }
        if (isBlocked) {
            if (handler != null) {
                handler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (hEShow) {
            toggleHEShow();
            return true;
        }
        if (hEShowSecondary) {
            toggleHEShowSecondary();
            return true;
        }
        try {
            if (this.settings.isTurnAnimationEnabled()) {
                if (settings.getTurnStyle() == 0) {
                    startTurnAnimation(1);
                    boolean success = tryTurnPage(isPull);
                    if (success) {
                        animating = true;
                        startFlipScroll(1);
                    }
                } else {
                    startTurnPage(1);
                    boolean success = tryTurnPage(isPull);
                    if (success) {
                        animating = true;
                        startHorizontalFlip(1);
                    }
                }
            } else {
                this.flipping = true;
                turnPageBackward();
                this.flipping = false;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    public void disableFlipping() {
        this.flippingEnabled = false;
    }

    /**
     * Built lazily from the turn helper's rectangle; updatePageRects clears it so the next call
     * rebuilds it at the new size.
     */
    public final Rect getContentRect() {
        if (contentRect == null) {
            initRects();
        }
        return contentRect;
    }

    /**
     * sourceX is a vertical position. Page mode tests it against the shown page's bounds. Scroll
     * mode turns it into a stack offset, falls back to the previous page when the found one is
     * empty, and tests the in-page offset.
     */
    public boolean hasTextAtOffset(float sourceX) {

        if (pageBitmaps == null) {
            return false;
        }

        if (settings.turnMode == 1) {
            PageBitmap mPageBitmap = pageBitmaps.get(2);

            if (mPageBitmap != null) {
                if (sourceX < mPageBitmap.getTop()
                        || sourceX > mPageBitmap.getBottom()) {
                    return false;
                }
                return mPageBitmap.hasTextAt(sourceX);
            }
            return false;
        }
        if (pageBitmaps.size() == 0) {
            return false;
        }
        if (this.scrollOffset <= 0.0F) {
            sourceX = this.scrollOffset - sourceX + getPaddingTop();
        } else {
            sourceX = this.scrollOffset + sourceX - getPaddingTop();
        }
        PageInfo localPageInfo = getPageInfo(sourceX, false);
        PageBitmap mPageBitmap = this.pageBitmaps
                .get(localPageInfo.pageIndex);
        if ((localPageInfo.pageIndex > this.pageBitmaps.size())
                || (mPageBitmap == null)) {
            return false;
        }
        // an empty page falls back to the page before it
        if (mPageBitmap.getParagraphs().size() == 0) {
            if (localPageInfo.pageIndex != 0) {
                mPageBitmap = this.pageBitmaps
                        .get(localPageInfo.pageIndex - 1);
            }
        }

        return mPageBitmap.hasTextAt(localPageInfo.offset);
    }

    public boolean turnPageBackward() throws IOException {
        return tryTurnPage(false);
    }

    /**
     * Message 0 and message 1 both redraw. Message 1 also marks the percent redraw, and low-end
     * devices drop the full-draw flag first.
     */
    public final void handleDrawMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            if (ActivityHelper.isLowEndDevice()) {
                needFullDraw = false;
            }
            invalidate();
        } else if (what == 1) {
            if (ActivityHelper.isLowEndDevice()) {
                needFullDraw = false;
            }
            setPercentInvalidate();
            invalidate();
        }
    }

    public final PageInfo getPageInfo(float offset, boolean exact) {
        PageInfo info = new PageInfo();
        locatePage(info, offset, exact);
        return info;
    }

    public final boolean isNoteTypesetFinished() {
        return noteHelper.ready;
    }

    /**
     * Asks PagingRunnable to go back a page. Page mode needs paragraphs in slot 1; without them a
     * chapter-end current page asks for earlier pages. Page mode also refuses during any animation
     * or load. Scroll mode refuses once scrollOffset reaches 0, the top of the loaded text, and
     * asks for earlier pages.
     */
    public boolean tryTurnPage(boolean isPull) throws IOException {
        if (pageBitmaps != null && pageBitmaps.size() != 0) {
            if (settings.turnMode == 1) {
                PageBitmap prevPage = this.pageBitmaps.get(1);
                if (prevPage == null || prevPage.getParagraphs() == null
                        || prevPage.getParagraphs().size() <= 0) {
                    PageBitmap currentPage = this.pageBitmaps.get(2);
                    if (currentPage != null && currentPage.isChapterEnd) {
                        postRedrawPage(isPull);
                    }
                    return false;
                }
                if (animating || this.isLoading || animating2) {
                    return false;
                }
            } else if (scrollOffset >= 0.0F) {
                postRedrawPage(isPull);
                return false;
            }
            pagingTask.turnPage(-1, isPull);
            return true;
        }
        return false;
    }

    public final void requestRedraw() {
        invalidate();
    }

    /**
     * Converts a screen y to a stack offset, the same way as hitTestPage, and locates it.
     */
    public final PageInfo getPageInfoAtTouch(float y) {
        float offset;
        if (this.scrollOffset <= 0.0F) {
            offset = this.scrollOffset - y + getPaddingTop();
        } else {
            offset = this.scrollOffset + y - getPaddingTop();
        }
        return getPageInfo(offset, false);
    }

    public final boolean isNoteCacheReady() {
        return noteHelper.ready;
    }

    /**
     * Reads the text size into fontSize and the paint; fontHeight follows the paint's size.
     */
    public void updateTextSize() {
        float size = SettingContent.getInstance().getTextSize();
        fontSize = size;
        textPaint.setTextSize(size);
        fontHeight = textPaint.getTextSize();
    }

    public final void postRedraw() {
        postRedrawPage(false);
    }

    /**
     * Sums the heights of the first count slots, stopping at the first empty one. Heights 800, 900
     * and an empty slot give 1700 for any count of 3 or more.
     */
    public final float getPagesHeight(int count) {
        float height = 0.0F;
        if (pageBitmaps != null) {
            int size = pageBitmaps.size();
            for (int i = 0; i < count && i < size; i++) {
                PageBitmap bitmap = this.pageBitmaps.get(i);
                if (bitmap == null) {
                    return height;
                }
                height += bitmap.height;
            }
            return height;
        }
        return height;
    }

    public boolean isSwitching() {
        return isNoteSelectionOn;
    }

    /**
     * Page mode points holders 0 to 2 at slots 1 to 3 again after a shift. Both modes mark the
     * current holder dirty so it redraws.
     */
    public void notifyPageChanged() {

        if (!hasPages()) {
            return;
        }
        if (settings.turnMode == 1) {
            for (int i = 0; i < 3; i++) {
                holders[i].setPage(pageBitmaps.get(i + 1));
            }
        }

        holders[1].setDirty(true);
    }

    /**
     * Draw errors are swallowed, so a bad page draws nothing instead of breaking the draw pass.
     */
    public final void drawCurrentHolder(Canvas canvas, Rect rect) {
        try {
            drawHolder(holders[1], canvas, rect);
        } catch (Throwable e) {
        }
    }

    /**
     * The vertical room used above and by the text: banner + pageHeight + top padding + view
     * padding (0 in page mode), plus the status bar height when not full screen. context must be
     * an Activity on that path.
     */
    public final int getTotalTopOffset() {
        int top;
        if (settings.turnMode == 1) {
            top = 0;
        } else {
            top = getPaddingTop();
        }
        if (!settings.isFullScreen()) {
            int height = this.pageHeight;
            int total = StateBannerHelper.getBannerHeight() + height + top + TypesetConfig.topPadding;
            // without full screen the status bar takes room above the text
            return StateBarDimensionMeadurer.getStatusBarHeight((Activity) context) + total;
        }
        int height = this.pageHeight;
        return StateBannerHelper.getBannerHeight() + height + top + TypesetConfig.topPadding;
    }

    public boolean isAnimating() {
        return animating;
    }

    public final void setupPaint() {
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);
    }

    public final void drawHolder(BitmapHolder holder, Canvas canvas, Rect rect) {
        int x = rect.left;
        if (holder != null) {
            holder.draw(canvas, x, rect.top, textPaint);
        }
    }

    /**
     * Exceptions become null, so the note helper can call it without guarding.
     */
    public final BitmapParaInfo getParaInfoSafe(float y) {
        BitmapParaInfo info;
        try {
            info = getParaInfo(y);
        } catch (Exception e) {
            e.getMessage();
            info = null;
        }
        return info;
    }

    public boolean isTouching() {

        return touching;
    }

    public void removeCallbackSafe(Runnable paramRunnable) {
        removeCallbacks(paramRunnable);
    }

    @Override
    public float getScrollOffset() {
        return scrollOffset;
    }

    public void resetFlipState() {
        this.currentMode = FLIP_NONE;
        this.isFirstLayout = true;
    }

    /**
     * Describes the paragraph at y. Scroll mode reads y as a stack offset and falls back to the
     * previous page when the located page is empty. Page mode subtracts the padding and uses slot
     * 2. A negative paragraph index becomes 0, and one past the end becomes the last paragraph.
     */
    public final BitmapParaInfo getParaInfo(float y) {
        if (this.pageBitmaps == null) {
            return null;
        }
        int mode = SettingContent.getInstance().turnMode;
        int index = 0;
        TXTParagraph paragraph;
        if (mode == 0) {
            PageInfo info = getPageInfo(y, false);
            PageBitmap bitmap = this.pageBitmaps.get(info.pageIndex);
            if (info.pageIndex > this.pageBitmaps.size() || bitmap == null || bitmap.getParagraphs() == null) {
                return null;
            }
            // an empty page falls back to the page before it
            if (bitmap.getParagraphs().size() == 0) {
                int pageIndex = info.pageIndex;
                if (pageIndex != 0) {
                    pageIndex--;
                    bitmap = this.pageBitmaps.get(pageIndex);
                }
            }
            int found = bitmap.findParaInfo(info.offset).paragraphIndex;
            if (found >= 0) {
                index = found;
            }
            int paraIndex = index >= bitmap.getParagraphs().size() ? bitmap.getParagraphs().size() - 1 : index;
            paragraph = (TXTParagraph) bitmap.getParagraphs().get(paraIndex);
        } else {
            float pageY = y - getPaddingTop();
            PageBitmap bitmap = this.pageBitmaps.get(2);
            if (bitmap == null) {
                return null;
            }
            int found = bitmap.findParaInfo(pageY).paragraphIndex;
            if (found >= 0) {
                index = found;
            }
            int paraIndex = index >= bitmap.getParagraphs().size() ? bitmap.getParagraphs().size() - 1 : index;
            paragraph = null;
            try {
                paragraph = (TXTParagraph) bitmap.getParagraphs().get(paraIndex);
            } catch (Exception e) {
            }
        }
        if (paragraph == null) {
            return null;
        }
        return new BitmapParaInfo(paragraph.isLoaded(), paragraph.getOffset(), paragraph.getText().toString());
    }

    public boolean isInterrupted() {

        return interrupted;
    }

    /**
     * Reports pages that do not fit the cached window. The pages are copied into a list and the
     * two pages are turned into JSON on the calling thread; the JSON text is assembled and logged
     * on an executor. Each pooled JSONObject is released after use, and any failure in the
     * background is dropped.
     */
    public final void reportTypesetError(PageBitmap prevPage, PageBitmap newPage, String orientation, boolean addNext) {
        ArrayList<PageBitmap> list = new ArrayList<>();
        List<PageBitmap> pages = list;
        int mode = SettingContent.getInstance().turnMode;
        int i = 0;
        if (mode == 0) {
            for (; i < 5; i++) {
                PageBitmap page = pageBitmaps.get(i);
                if (page != null) {
                    list.add(page);
                }
            }
        } else {
            for (; i < 5; i++) {
                PageBitmap page = pageBitmaps.get(i);
                if (page != null) {
                    list.add(page);
                }
            }
        }
        JSONObject prevJson = getBitmapJson(prevPage);
        JSONObject newJson = getBitmapJson(newPage);
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = ObjectPoolCenter.getInstance(JSONObject.class).create();
                    for (int j = 0; j < pages.size(); j++) {
                        PageBitmap page = pages.get(j);
                        JSON json = getBitmapJson(page);
                        object.put("pagebitmas" + j, json.toJSONString());
                        ObjectPoolCenter.getInstance(JSONObject.class).release((JSONObject) json);
                    }
                    JSON json = newJson;
                    object.put("newPage", json == null ? "" : json.toJSONString());
                    ObjectPoolCenter.getInstance(JSONObject.class).release(newJson);
                    JSON json1 = prevJson;
                    object.put("prepage", json1 != null ? json1.toJSONString() : "");
                    ObjectPoolCenter.getInstance(JSONObject.class).release(prevJson);
                    object.put("orientation", orientation);
                    object.put("add_next", Boolean.valueOf(addNext));
                    AnalyticsManager.getInstance().logEvent("TypesetError", object.toJSONString());
                    ObjectPoolCenter.getInstance(JSONObject.class).release(object);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public PageBitmap getCurrentPageBitmap() {
        return getCurrentPage(false);
    }

    public void enableFlipping() {
        this.flippingEnabled = true;
    }

    /**
     * Starts at the selection start and steps down one line (fontHeight + lineSpace, e.g. 40 + 20
     * = 60 px) until the text at the left edge reaches the note's end or the page height is
     * passed. It returns the top of that last line.
     */
    public float getNoteEndOffset(BookNoteBean bean) {
        NoteProcessHelper helper = noteHelper;
        float offset = helper.toNoteOffset(helper.getStartOffset());
        int x = TypesetConfig.leftPadding;
        long location = noteHelper.getLocation(x + 1, x + 1, offset, offset);
        int bottom = this.pageHeight;
        if (bean != null) {
            // move down line by line until the note's end is reached
            while (offset <= bottom && location < bean.getNoteEndLocation()) {
                offset += fontHeight + lineSpace;
                int lineX = TypesetConfig.leftPadding;
                location = noteHelper.getLocation(lineX + 1, lineX + 1, offset, offset);
            }
        }
        return offset - fontHeight;
    }

    public boolean isPageChanged() {

        return invalidPage;
    }

    /**
     * Resets the view's own scroll only when a paging state is set, then zeroes scrollOffset and
     * reloads the paint settings.
     */
    public void resetScroll() {

        if (currentState != 0) {
            scrollTo(0, 0);
            currentState = 0;
        }
        scrollOffset = 0.0F;
        initPaint();
    }

    @Override
    public CircularArray<PageBitmap> getPageBitmaps() {
        return pageBitmaps;
    }

    /**
     * Clears both animation flags and aborts a running turn scroller. The redraw is direct on the
     * main thread and posted otherwise, and the turner is told it stopped. Any throw is ignored.
     */
    public void stopScroll() {
        try {
            animating2 = false;
            animating = false;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                setPercentInvalidate();
                if (com.tormelin.frame.Utils.isMainThread()) {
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

    /**
     * The mirror of getNoteEndOffset: from y, or from computeContentOffset when y is negative, it
     * steps up one line at a time until the text at the left edge is at or before the note's
     * start, or y drops below 0.
     */
    public float getNoteBeginOffset(BookNoteBean bean, float y) {
        if (y < 0.0F) {
            y = computeContentOffset();
        }
        float offset = noteHelper.toNoteOffset(y);
        int x = TypesetConfig.leftPadding;
        long location = noteHelper.getLocation(x + 1, x + 1, offset, offset);
        if (bean != null) {
            // move up line by line until the note's start is reached
            while (offset >= 0.0F && location > bean.getNoteBeginLocation()) {
                offset -= fontHeight + lineSpace;
                int lineX = TypesetConfig.leftPadding;
                location = noteHelper.getLocation(lineX + 1, lineX + 1, offset, offset);
            }
        }
        return offset;
    }

    /**
     * Whether the last cached page is flagged as a chapter end.
     */
    public final boolean isTailPageMarked() {
        if (pageBitmaps == null) {
            return false;
        }
        PageBitmap bitmap = pageBitmaps.getLast();
        if (bitmap == null) {
            return false;
        }
        return bitmap.isChapterEnd;
    }

    public final void applyTextPaint(Paint paint) {
        if (paint == null) {
            return;
        }
        paint.setTextSize(settings.getTextSize());
        paint.setSubpixelText(true);
        paint.setStrokeWidth(1.0F);
        paint.setColor(settings.getTextColor());
        paint.setTypeface(FontManager.getInstance().getTypeface());
    }

    /**
     * Called by the framework during each draw. While rolling it moves the line with rollScroller
     * and stores its y in downX; at the end it resets the line and tries the next page. In page
     * mode with animation the turner follows scroller, and the page load is requested once the
     * turn passes a third. When the scroller ends, the flags clear and everything redraws.
     */
    @Override
    public void computeScroll() {
        if (isInEditMode()) {
            return;
        }
        if (isReadyToTurn()) {
            if (rollScroller.computeScrollOffset()) {
                int curX = rollScroller.getCurrX();
                int curY = rollScroller.getCurrY();
                this.downX = curY;
                pageTurner.moveTo(curX, curY);
                // Two thirds down the roll, a forward turn asks for the following pages early.
                if (curY >= rollScroller.getFinalY() / 3 * 2
                        && currentMode == DIRECTION_FORWARD) {
                    postLayoutDelayed();
                    currentMode = DIRECTION_NONE;
                }
                if (curY == rollScroller.getFinalY()) {
                    animating = false;
                    downX = 0.0F;
                    pageTurner.moveTo(0.0F, 0.0F);

                    animating2 = false;

                    // A finished roll turns to the next page. When the page after is ready the
                    // roll starts again; when the current page is not ready the holders reset and
                    // the roll stops.
                    boolean success = tryLoadNextPage();
                    if (success) {
                        if (!isCurrentPageReady()) {
                            resetBitmapHolders();
                            animating = false;
                            isCancelable = false;
                            cancelPending = false;
                            return;
                        }
                        startScroll(false);
                    }
                    pageTurner.setRunning(false);
                } else {
                    postInvalidate();

                }
            }
        } else if (settings.turnMode == 1) {
            if (this.settings.isTurnAnimationEnabled()) {
                if (settings.getTurnStyle() == 0) {
                    if (scroller.computeScrollOffset()) {
                        int x = scroller.getCurrX();
                        int y = scroller.getCurrY();
                        pageTurner.moveTo(x, y);
                        postInvalidate();

                        // A forward turn asks for more pages once x is at or below a third of the
                        // final x; a backward turn asks for earlier pages once x is at or above
                        // it. currentMode then goes to DIRECTION_NONE so each is asked for only
                        // once.
                        if (x <= scroller.getFinalX() / 3
                                && currentMode == DIRECTION_FORWARD) {
                            postLayoutDelayed();
                            currentMode = DIRECTION_NONE;
                        } else if (x >= scroller.getFinalX() / 3
                                && currentMode == DIRECTION_BACKWARD) {
                            postRedrawPage(false);
                            currentMode = DIRECTION_NONE;
                        }
                        boolean finished = scroller.isFinished();

                        // A Scroller can reach its final point before isFinished turns true, so
                        // reaching it ends the animation too.
                        if (x == scroller.getFinalX()
                                && y == scroller.getFinalY()) {
                            scroller.abortAnimation();
                            finished = true;
                        }
                        if (finished) {
                            animating2 = false;
                            animating = false;
                            pageTurner.setRunning(false);
                            pageTurner.finishTurn();
                            redrawAll();
                        }
                    } else {
                        // With no animation left, the curl style still lets the turner finish its
                        // turn; the slide style does not.
                        if (pageTurner != null) {
                            pageTurner.finishTurn();
                        }
                    }
                } else {
                    if (scroller.computeScrollOffset()) {
                        int x = scroller.getCurrX();
                        int y = scroller.getCurrY();

                        pageTurner.moveTo(x, y);
                        postInvalidate();
                        if (x <= scroller.getFinalX() / 3
                                && currentMode == DIRECTION_FORWARD) {
                            postLayoutDelayed();
                            currentMode = DIRECTION_NONE;
                        } else if (x >= scroller.getFinalX() / 3
                                && currentMode == DIRECTION_BACKWARD) {
                            postRedrawPage(false);
                            currentMode = DIRECTION_NONE;
                        }
                        boolean finished = scroller.isFinished();

                        if (x == scroller.getFinalX()
                                && y == scroller.getFinalY()) {
                            scroller.abortAnimation();
                            finished = true;
                        }
                        if (finished) {
                            animating2 = false;
                            animating = false;
                            pageTurner.setRunning(false);
                            redrawAll();
                        }
                    }
                }
            } else {
                // Without turn animation each pass only refreshes the holders and posts a redraw.
                redrawAll();
            }
        }
    }

    @Override
    public void setBitmapCallBack(
            PageBitmapHolder.PageBitmapCallBack paramPageBitmapCallBack) {
        this.pageCallBack = paramPageBitmapCallBack;
    }

    /**
     * Counts pages as seen only when enabled and idle: in scroll mode every page in view, in page
     * mode the shown page.
     */
    public final void exposePages() {
        if (!exposeEnabled) {
            return;
        }
        if (!cancelPending && !isAnimating) {
            int size = pageBitmaps.size();
            if (size == 0) {
                return;
            }
            if (SettingContent.getInstance().turnMode == 0) {
                for (int i = 0; i < size; i++) {
                    PageBitmap bitmap = pageBitmaps.get(i);
                    if (bitmap != null && bitmap.isInView()) {
                        bitmap.expose();
                    }
                }
            } else {
                PageBitmap bitmap = pageBitmaps.get(2);
                if (bitmap != null) {
                    bitmap.expose();
                }
            }
        }
    }

    public BookChapterInfo getChapterInfo() {
        try {
            return pageBitmaps.get(2).getChapterInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isLayoutDirty() {
        return this.inputLocked;
    }

    /**
     * Drops the from and to holders and returns the turner to the origin, leaving no turn drawn.
     */
    public final void resetBitmapHolders() {
        fromHolder = null;
        toHolder = null;
        pageTurner.moveTo(0.0F, 0.0F);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called when a page's content changes. The external listener hears first, even about null. A
     * page drawn for the first time triggers a visibility refresh, and the view redraws only when
     * a holder shows that page and nothing is animating.
     */
    @Override
    public void invalidatePageBitmap(PageBitmap pageBitmap) {

        if (invalidateListener != null) {
            invalidateListener.invalidatePageBitmap(pageBitmap);
        }
        if (pageBitmap == null) {
            return;
        }
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return;
        }
        // drawn is set once, so refreshPageVisibility runs only on the first content change of
        // each page.
        boolean wasDrawn = pageBitmap.drawn;
        // refreshPageVisibility runs only the first time a page is marked drawn.
        if (!wasDrawn) {
            pageBitmap.drawn = true;
        }
        if (pageBitmap.attachView != null) {
            pageBitmap.attachView.invalidate();
        }
        if (!animating && !cancelPending && !isAnimating) {
            if (!wasDrawn) {
                refreshPageVisibility();
            }
            if (SettingContent.getInstance().turnMode == 1) {
                PageBitmap b2 = this.holders[1].getPage();
                if (b2 != null && b2 == pageBitmap
                        && b2.getDrawVersion() == pageBitmap.getDrawVersion()) {
                    invalidate();
                }
            } else {
                for (BitmapHolder holder : this.holders) {
                    PageBitmap pageBitmap2 = holder.getPage();
                    if (pageBitmap2 != null && pageBitmap2 == pageBitmap
                            && pageBitmap2.getDrawVersion() == pageBitmap.getDrawVersion()) {
                        invalidate();
                        break;
                    }
                }
            }
        }
    }

    public final void postExposePages() {
        if (!exposeEnabled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                TextDraw.this.exposePages();
            }
        });
    }

    public BookChapterInfo getChapterInfoAtOffset() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return null;
        }
        int pageIndex = getPageInfo(scrollOffset, true).pageIndex;
        try {
            return pageBitmaps.get(pageIndex).getChapterInfo();
        } catch (Throwable ex) {
            ex.getMessage();
            return null;
        }
    }

    public boolean isPageLocked() {
        return pageLocked;
    }

    /**
     * Stores the new size into every field that stands for it, rebuilds the bounds and resizes the
     * background and turner. In page mode the turn holders are dropped and a running roll restarts
     * through reset. In scroll mode clipRect is dropped for getClipRect to rebuild.
     */
    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        firstIndex = width;
        contentOffset = height;
        contentHeight = height;
        contentHeight2 = height;
        fixedWidth = width;
        fixedHeight = height;
        initBounds();
        TextDrawBackgroundManager.getInstance().setSize(viewWidth, viewHeight);
        try {
            PageTurnner turner = pageTurner;
            if (turner != null) {
                turner.setSize(width, height);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (settings.turnMode == 1) {
            currentHolder = null;
            nextHolder = null;

            if (isReadyToTurn()) {
                reset();
            }

        } else {
            clipRect = null;
        }
    }

    @Override
    public void invalidateView() {
        invalidate();
    }

    /**
     * Page mode always answers slot 2 at offset 0; scroll mode locates the offset among the
     * stacked pages.
     */
    public final void computePageInfo(PageInfo info, float offset) {
        if (SettingContent.getInstance().turnMode == 1) {
            info.pageIndex = 2;
            info.offset = 0.0F;
            return;
        }

        locatePage(info, offset, false);
    }

    /**
     * The start position of the paragraph under the top of the screen, located with forceBottom.
     * An empty page uses the previous page's last paragraph.
     */
    public long getCurrentParagraphPosition() {
        if (pageBitmaps == null || pageBitmaps.size() == 0)
            return 0L;

        PageInfo page = getPageInfo(scrollOffset, true);
        int pageIndex = page.pageIndex;

        PageBitmap tmpPage = pageBitmaps.get(pageIndex);
        try {
            if (tmpPage.getParagraphs().size() == 0) {
                // 当前页没有段落，取上一页最后一段
                if (pageBitmaps.get(pageIndex - 1).getParagraphs().getLast() == null)
                    return 0L;

                return pageBitmaps.get(pageIndex - 1).getParagraphs().getLast().getBeginPosition();
            }
        } catch (Exception e) {
            return 0L;
        }
        return tmpPage.getParagraphPosition(tmpPage.findParaInfo(page.offset).paragraphIndex);
    }

    public boolean isPageTurning() {
        return isBlocked;
    }

    /**
     * Scroll mode drag by offset, called first by onScroll. Below the top it moves, clamps and
     * records the top distance in jumpState, asking for earlier pages past the threshold. At the
     * end of the loaded text it records the pull instead and asks for more pages past the
     * threshold. Page mode returns false.
     */
    public final boolean scrollBy(float offset) {
        if (pageBitmaps != null && pageBitmaps.getFirst() != null && settings.turnMode == 0) {
            if (scrollOffset >= -pageBitmaps.getFirst().getTopOffset() && canScroll()) {
                scrollOffset = clampOffset(scrollOffset - offset);// 整体移动

                if (pageBitmaps.getFirst().getTopOffset() + scrollOffset > jumpState.getThreshold()) {
                    postRedrawPage(false);
                }

                jumpState.setScrollTop((int) (scrollOffset - pageBitmaps.getFirst().getTopOffset()));

                postInvalidate();
                return true;
            }
            if (isAtFirstPage()) {
                int scrollTop = (int) (jumpState.getScrollTop() - offset);
                if (scrollTop > 0) {
                    scrollTop = 0;
                }

                jumpState.setScrollTop(scrollTop);

                // The pull is kept at 0 or below. Past the threshold new pages are requested;
                // otherwise the type is set to -1001, which handleTouchEvent drops on release.
                if (scrollTop <= jumpState.getThreshold() * -1) {// 移动超过数据准备位置，准备重新排版
                    postLayoutDelayed();
                } else {
                    jumpState.setType(-1001);
                }

                scrollOffset = clampOffset(scrollOffset - offset);
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public void fillCurrentPageInfo(PageInfo info) {
        computePageInfo(info, scrollOffset);
    }

    /**
     * Finds the page holding a stack offset. With heights 800, 900, 700 and offset -1000, page 0
     * is passed and page 1 holds it, 200 px below its top. Below every page, the index is size(),
     * or with forceBottom the last page at offset 0. An empty slot ends the search at that slot.
     */
    public final void locatePage(PageInfo info, float offset, boolean forceBottom) {
        if (pageBitmaps == null)
            return;
        float sum = 0.0F;
        int i;
        for (i = 0; i < pageBitmaps.size(); i++) {
            PageBitmap bitmap = pageBitmaps.get(i);
            if (null == bitmap)
                break;

            float pageHeight = bitmap.height;
            if (offset > -(sum + pageHeight)) {// 位置超出了，定位到这一页
                break;
            }
            sum += pageHeight;
        }

        if (forceBottom && i == pageBitmaps.size()) {
            i--;
            info.pageIndex = i;
            info.offset = 0.0F;
        } else {
            info.pageIndex = i;
            float pageOffset = (offset + sum) * -1.0F;
            info.offset = pageOffset;
            // A fraction above 0.99 gets 0.01 more, so 199.995 becomes 200.005 and lands on the
            // next whole pixel.
            if (pageOffset - (int) pageOffset + 0.01F > 1.0F) {
                info.offset = pageOffset + 0.01F;
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isEdgeReached() {
        return isEdgeReached;
    }

    /**
     * Page mode has no top padding, and scroll mode uses the typeset padding instead of the view's
     * own padding.
     */
    @Override
    public int getPaddingTop() {
        if (settings.turnMode == 1) {
            return 0;
        }
        return TypesetConfig.paddingTop;
    }

    /**
     * Copies into the existing array instead of replacing the field.
     */
    @Override
    public void setPageBitmaps(CircularArray<PageBitmap> pageBitmaps) {
        this.pageBitmaps.copyFrom(pageBitmaps);
    }

    /**
     * Collects the note's text from each paragraph of the page, each piece followed by a newline.
     * buildNoteText later removes the final newline. Failures stop the loop and keep what was
     * gathered.
     */
    public final StringBuilder getNoteText(PageBitmap page, BookNoteBean noteBean) {
        if (noteBean == null || page == null)
            return null;

        StringBuilder sb = new StringBuilder();

        AbstractCollection<TXTParagraph> tmpParagraphList = page.getParagraphs();
        if (tmpParagraphList != null) {
            try {
                for (TXTParagraph para : tmpParagraphList) {
                    String text = para.getTextBetween(noteBean.getNoteBeginLocation(), noteBean.getNoteEndLocation());
                    if (!StringUtil.isEmpty(text)) {
                        sb.append(text);
                        sb.append("\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb;
    }

    /**
     * 获取文本开头的位置
     */
    public long getFirstPagePosition() {
        if (pageBitmaps == null)
            return 0L;

        try {
            return pageBitmaps.get(2).getStartLocation();
        } catch (Exception e) {
            return 0L;
        }
    }

    public boolean isIdle() {
        return !animating && !isAnimating && !cancelPending;
    }

    /**
     * 1112, or 11121 with removeCache, is sent after 300 ms. A pending copy is removed first, so a
     * burst of calls leaves one message. preparePage sends it when a page before is needed.
     */
    public final void postRedrawPage(boolean removeCache) {
        Handler handler = this.handler;
        if (null == handler)
            return;
        int what;
        if (removeCache) {
            what = 11121;
        } else {
            what = 1112;
        }
        handler.removeMessages(what);
        this.handler.sendEmptyMessageDelayed(what, 300L);
    }

    /**
     * Scroll mode returns the page under the top of the screen, or half a screen lower with
     * findCenter; page mode always returns slot 2.
     */
    @Override
    public PageBitmap getCurrentPage(boolean findCenter) {
        if (pageBitmaps == null) {
            return null;
        }

        if (settings.turnMode == 0) {
            PageInfo page = getPageInfo(scrollOffset - (findCenter ? getHeight() / 2 : 0), false);
            return pageBitmaps.get(page.pageIndex);
        }
        return pageBitmaps.get(2);
    }

    /**
     * Compares by identity, so only the very page object is found.
     */
    public int indexOfPage(PageBitmap page) {
        for (int i = 0; i < pageBitmaps.size(); i++) {
            if (pageBitmaps.get(i) == page)
                return i;
        }
        return -1;
    }

    /**
     * The begin position of the furthest filled slot among 4, 3 and 2. Missing pages or empty
     * lists give -1.
     */
    public long getVisibleStartPosition() {
        if (pageBitmaps == null)
            return 0L;
        try {
            PageBitmap temp = pageBitmaps.get(4);
            if (null == temp) {
                temp = pageBitmaps.get(3);
                if (null == temp) {
                    temp = pageBitmaps.get(2);
                }
            }
            if (temp != null) {
                return temp.getParagraphs().getFirst().getBeginPosition();
            }
        } catch (Exception e) {
        }
        return -1L;
    }

    public boolean isCancelPending() {
        return cancelPending;
    }

    /**
     * 发送更新消息到Handler，先移除旧消息，避免消息堆积
     */
    public final void sendUpdateMessage() {
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Recycles a page that is not kept. From another thread the recycle is posted through a weak
     * reference, so a released view does not run it.
     */
    @Override
    public void addPageBitmap(final PageBitmap old) {
        if (old == null)
            return;
        if (com.tormelin.frame.Utils.isMainThread()) {
            recycleBitmap(old);
        } else {
            final WeakReference<TextDraw> ref = new WeakReference<>(this);
            post(new Runnable() {

                @Override
                public void run() {
                    TextDraw txt = ref.get();
                    if (txt == null)
                        return;
                    txt.recycleBitmap(old);
                }
            });
        }
    }

    /**
     * 根据笔记起点位置来判断处于那一段
     */
    public final TXTParagraph findNoteParagraph(PageBitmap page, BookNoteBean vo) {
        // The paragraph whose range [begin, end) holds the note's start location.
        if (vo != null && page != null) {
            for (TXTParagraph temPara : page.getParagraphs()) {
                if (vo.getNoteBeginLocation() >= temPara.getBeginPosition() && vo.getNoteBeginLocation() < temPara.getEndPosition()) {
                    return temPara;
                }
            }
        }

        return null;
    }

    /**
     * position / length, capped at 1. A length of 0 or less divides by Integer.MAX_VALUE, giving
     * almost 0. Position 5000 of 20000 gives 0.25.
     */
    public float getProgress() {
        try {
            long[] range = new long[2];
            getPositionAndLength(range);
            float position = range[0];
            long length = range[1];
            return Math.min(1.0F, position / (length <= 0L ? 2147483647L : length));
        } catch (Exception e) {
            e.getMessage();
            return 0.0F;
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * 发送布局消息到Handler，先移除旧消息，避免消息堆积
     */
    public final void sendLayoutMessage() {
        messageHandler.removeMessages(0);
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * Takes a newly typeset page. clippedBitmap is the page it follows (fromStart) or precedes;
     * null means a fresh start. Stale or mismatched pages are recycled with false. Otherwise the
     * page is placed in the window, linked to its neighbour, given a number, an overlay and
     * keywords, and the layout is refreshed. It returns true.
     */
    @Override
    public boolean onPageLoaded(PageBitmap clippedBitmap, PageBitmap newBitmap, boolean fromStart) {
        if (newBitmap == null)
            return false;

        newBitmap.loading = false;

        setLoading(false);

        if (pageBitmaps == null) {
            addPageBitmap(newBitmap);
            return false;
        }
        // A fresh start while pages are cached replaces them all.
        if (clippedBitmap == null && pageBitmaps.size() > 0) {// 已经缓存了一段页面，清空重来
            clearPages();
        }
        if (clippedBitmap != null) {
            // A neighbour with id 0, an empty cache, or a neighbour no longer in any slot means
            // the page answers an outdated request.
            if (clippedBitmap.id == 0) {
                addPageBitmap(newBitmap);
                return false;
            }
            if (pageBitmaps.size() == 0) {
                addPageBitmap(newBitmap);
                return false;
            }
            boolean find = false;
            for (int i = 0; i < 5; i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null && bitmap.id == clippedBitmap.id) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                addPageBitmap(newBitmap);
                return false;
            }
        }

        int oldLen = pageBitmaps.size();
        boolean isFirst = oldLen == 0;

        if (SettingContent.getInstance().turnMode == 0) {
            if (oldLen > 0) {
                if (fromStart) {// 后一页
                    // Appending is only valid after the current last page. Any other neighbour is
                    // reported as a "UD" typeset error and the page dropped.
                    if (pageBitmaps.getLast() != clippedBitmap) {
                        reportTypesetError(clippedBitmap, newBitmap, "UD", fromStart);
                        addPageBitmap(newBitmap);
                        return false;
                    }
                    // A full window drops its head, and releaseFirstBitmap moves scrollOffset so
                    // the text on screen stays put.
                    if (oldLen >= 5) {// bitmap池不足，扔掉头部
                        releaseFirstBitmap();
                    }
                    pageBitmaps.addLast(newBitmap);
                } else {
                    float newHeight = newBitmap.height;
                    if (pageBitmaps.getFirst() != clippedBitmap) {
                        reportTypesetError(clippedBitmap, newBitmap, "UD", fromStart);
                        addPageBitmap(newBitmap);
                        return false;
                    }
                    if (oldLen >= 5) {// bitmap池不足，扔掉尾部
                        releaseLastBitmap();
                    }
                    pageBitmaps.addFirst(newBitmap);
                    // The new page takes space above, so the offset moves by its height. At -300
                    // with a 900 px page it becomes -1200 and the view still shows the same text.
                    scrollOffset -= newHeight;
                    pageScrollTarget -= newHeight;
                }
            } else {
                pageBitmaps.addLast(newBitmap);
            }

            int len = pageBitmaps.size();
            float newPageOfs = -getPagesHeight(len - 1);
            float coreLast = 0.0F;
            if (len > 0) {
                PageBitmap tmpPage = pageBitmaps.getLast();
                if (tmpPage != null) {
                    float h = tmpPage.height;
                    newPageOfs -= h / 3.0F;
                    coreLast = 0.0F + h / 3.0F;
                }
            }
            float[] ofs = pageOffsets;
            ofs[0] = newPageOfs;
            ofs[1] = coreLast;

            if (oldLen == 0) {
                holders[1].setPage(newBitmap);
                holders[0].setPage(null);
                holders[2].setPage(null);
            } else {
                // Appending looks at holders 0 and 1, prepending at 2 and 1; the holder beside the
                // neighbour takes the new page. If all examined holders were empty, the new page
                // becomes the current one.
                boolean find = false, dirty = true;
                if (fromStart) {
                    for (int i = 0; i < 2; i++) {
                        PageBitmap tmpPage = holders[i].getPage();
                        if (tmpPage == null)
                            continue;

                        dirty = false;
                        if (tmpPage == clippedBitmap) {
                            holders[i + 1].setPage(newBitmap);
                            find = true;
                        }
                    }
                } else {
                    for (int i = 2; i > 0; i--) {
                        PageBitmap tmpPage = holders[i].getPage();
                        if (tmpPage == null)
                            continue;

                        dirty = false;
                        if (tmpPage == clippedBitmap) {
                            holders[i - 1].setPage(newBitmap);
                            find = true;
                        }
                    }
                }

                if (!find && dirty) {
                    holders[1].setPage(newBitmap);
                    holders[0].setPage(null);
                    holders[2].setPage(null);
                }
            }

            PageSwitchListener listener = pageSwitchListener;
            if (listener != null && oldLen == 0) {
                listener.onPageSwitched(0);
            }

        } else {// 左右翻页
            int index = -1;
            if (clippedBitmap == null) {
                index = 2;
            } else {
                // Appending fills the slot after the neighbour when it is in slot 2 or 3;
                // prepending fills the slot before it when it is in slot 2 or 1. A neighbour
                // elsewhere is reported as an "LR" error.
                if (fromStart) {
                    for (int i = 2; i < 4; i++) {
                        PageBitmap tmpPage = pageBitmaps.get(i);
                        if (tmpPage == clippedBitmap) {
                            index = i + 1;
                            break;
                        }
                    }
                } else {
                    for (int i = 2; i > 0; i--) {
                        PageBitmap tmpPage = pageBitmaps.get(i);
                        if (tmpPage == clippedBitmap) {
                            index = i - 1;
                            break;
                        }
                    }
                }
            }

            if (index == -1) {
                reportTypesetError(clippedBitmap, newBitmap, "LR", fromStart);
                addPageBitmap(newBitmap);
                return false;
            }
            // The page the new one replaces is recycled, and slots 1 to 3 map to holders 0 to 2.
            PageBitmap oldPage = pageBitmaps.get(index);
            pageBitmaps.setAt(newBitmap, index);
            addPageBitmap(oldPage);

            if (index < 4 && index > 0) {
                holders[index - 1].setPage(newBitmap);
            }
            PageSwitchListener listener = pageSwitchListener;
            if (listener != null && index == 2) {
                listener.onPageSwitched(0);
            }
        }

        if (clippedBitmap != null) {
            if (fromStart) {
                clippedBitmap.next = newBitmap;
                newBitmap.prev = clippedBitmap;

                // Pages are numbered from the first loaded page: 0, then one more after each
                // neighbour and one less before it.
                newBitmap.pageNumber = clippedBitmap.pageNumber + 1;
            } else {
                clippedBitmap.prev = newBitmap;
                newBitmap.next = clippedBitmap;

                newBitmap.pageNumber = clippedBitmap.pageNumber - 1;
            }
        } else {
            newBitmap.pageNumber = 0;
        }

        newBitmap.setInvalidate(this);
        attachPageView(newBitmap);
        newBitmap.onAttached();

        updatePageState(false);

        onPageAdded(newBitmap);

        if (isFirst) {
            // The handler is used here without a null check, so setToolControlHandler must have
            // run before the first page loads.
            handler.sendEmptyMessage(3328);
            handler.sendEmptyMessage(114);
            postRefresh();
        }

        return true;
    }

    public final JSONObject getBitmapJson(PageBitmap page) {
        return page == null ? null : page.toJson();
    }

    public float getStoredProgress() {
        return progress;
    }

    /**
     * 滚动到当前页的底部（不超出可滚动范围）
     */
    public boolean snapToPageEnd() {
        PageInfo info = new PageInfo();
        locatePage(info, scrollOffset, false);
        int size = pageBitmaps.size();
        float target = 0.0F;
        for (int i = 0; i < size; i++) {
            if (i <= info.pageIndex) {
                target -= pageBitmaps.get(i).height;
            }
        }
        float clamped = clampOffset(target);
        if (clamped < scrollOffset) {
            scrollOffset = clamped;
            refreshPages();
            postPageSwitch(2);
            return true;
        }
        return false;
    }

    public void postLayoutDelayed() {
        postLayout(false);
    }

    @Override
    @MainThread
    public void clearPages() {
        if (pageBitmaps == null)
            return;

        for (int i = 0; i < 5; i++) {
            PageBitmap pageBitmap = pageBitmaps.get(i);
            pageBitmaps.setAt(null, i);
            if (pageBitmap != null) {
                recycleBitmap(pageBitmap);
            }
        }

        pageBitmaps.clear();

        scrollOffset = 0.0F;
        pageScrollTarget = 0;

        for (BitmapHolder holder : holders) {
            if (null != holder) {
                holder.release();
            }
        }

        invalidate();
    }

    public long getCurrentPosition() {
        long[] range = new long[2];
        getPositionAndLength(range);
        return range[0];
    }

    /**
     * Built lazily; it stays null while the view size is unknown.
     */
    public final Rect getClipRect() {
        if (clipRect == null) {
            updateClipRect();
        }
        return clipRect;
    }

    /**
     * 将坐标限制在 [10, touchRange - 10] 之间
     */
    public float clampTouchPosition(float position) {
        if (position < 10.0F) {
            position = 10.0F;
        }
        int range = touchRange;
        return position > range - 10.0F ? range - 10.0F : position;
    }

    /**
     * 1111, or 11111 with removeCache, is sent after 300 ms. A pending copy is removed first, so a
     * burst of calls leaves one message. preparePage sends it when a page after is needed.
     */
    public final void postLayout(boolean removeCache) {
        Handler handler = this.handler;
        if (handler != null) {
            int what;
            if (removeCache) {
                what = 11111;
            } else {
                what = 1111;
            }
            handler.removeMessages(what);
            this.handler.sendEmptyMessageDelayed(what, 300L);
        }
    }

    @Override
    public void trimPages() {
        if (pageBitmaps == null)
            return;

        if (SettingContent.getInstance().turnMode != 1) {
            // 移除已完全滚出顶部的页面
            while (true) {
                PageBitmap first = pageBitmaps.getFirst();
                // Page tops are the ones from the last layout, so a removed page's neighbours keep
                // their old tops until relayout.
                if (first == null || first.getTop() + first.height >= 0.0F)
                    break;
                releaseFirstBitmap();
            }
            // 移除位于屏幕底部以下的页面
            while (true) {
                PageBitmap last = pageBitmaps.getLast();
                if (last == null || last.getTop() < getHeight())
                    return;
                releaseLastBitmap();
            }
        }

        for (int i = 0; i < 5; i++) {
            PageBitmap bitmap = pageBitmaps.get(i);
            if (i != 2) {
                if (bitmap != null) {
                    pageBitmaps.setAt(null, i);
                    recycleBitmap(bitmap);
                }
                int holderIndex = i - 1;
                if (holderIndex >= 0 && holderIndex < 3) {
                    holders[holderIndex].setPage(null);
                }
            }
        }
    }

    /**
     * Fills the reading position and the chapter length, or 10000 with no chapter info. The
     * position is the top line's position, or the previous page's last line for an empty page.
     * With no pages the array is left as given.
     */
    public void getPositionAndLength(long[] range) {
        if (settings.turnMode == 1) {
            fillPageInfo(range);
            return;
        }

        if (pageBitmaps == null || pageBitmaps.size() == 0)
            return;

        PageInfo page = getPageInfo(scrollOffset, false);
        int pageIndex = page.pageIndex;

        if (pageIndex >= 0 && pageIndex < pageBitmaps.size() && pageBitmaps.get(pageIndex) != null) {
            try {
                PageBitmap tmpPage = pageBitmaps.get(pageIndex);
                if (tmpPage.getParagraphs().size() == 0) {
                    TXTParagraph last = pageBitmaps.get(pageIndex - 1).getParagraphs().getLast();
                    range[0] = last.getLinePosition(last.getLineCount() - 1);
                } else {
                    PageBitmap.ParaInfo paraInfo = tmpPage.findParaInfo(page.offset);
                    range[0] = tmpPage.getParagraphs().get(paraInfo.paragraphIndex).getLinePosition(paraInfo.lineIndex);
                }

                range[1] = tmpPage.getChapterInfo() == null ? 10000L : tmpPage.getChapterInfo().totalLength;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BookExcursionStateList getExcursionState() {
        return excursionStates;
    }

    /**
     * 从当前阅读位置开始收集待朗读的文本，写入 PlayData
     */
    public boolean collectPlayText(PlayData data) {
        if (data != null) {
            if (pageBitmaps != null && (settings.turnMode == 1 || pageBitmaps.size() != 0)) {
                int charIndex;
                long position;
                int startPage;
                if (!data.hasData()) {
                    if (settings.turnMode == 0) {
                        // One pixel further down, so a line that starts exactly at the top edge is
                        // taken. A title paragraph's position is -2.
                        PageInfo info = getPageInfo(scrollOffset - 1.0F, true);
                        startPage = info.pageIndex;
                        try {
                            PageBitmap.ParaInfo paraInfo = pageBitmaps.get(startPage).findParaInfo(info.offset);
                            TXTParagraph paragraph = pageBitmaps.get(startPage).getParagraphs().get(paraInfo.paragraphIndex);
                            position = paragraph.isTitle() ? -2L : paragraph.getBeginPosition();
                            charIndex = paragraph.getLineStartIndex(paraInfo.lineIndex);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        TXTParagraph paragraph = pageBitmaps.get(2).getParagraphs().get(0);
                        position = paragraph.isTitle() ? -2L : paragraph.getBeginPosition();
                        charIndex = pageBitmaps.get(2).getParagraphs().get(0).getStartIndex();
                        startPage = 0;
                    }
                } else {
                    position = data.getPosition();
                    charIndex = data.getCharIndex();
                    data.reset();
                    startPage = 0;
                }
                int endPage;
                if (settings.turnMode == 0) {
                    endPage = pageBitmaps.size();
                } else {
                    startPage = 2;
                    endPage = 5;
                }
                long lastPosition = 0L;
                boolean full = false;
                int lastEndLine = 0;
                int total = 0;
                for (int pageIdx = startPage; !full && pageIdx < endPage; pageIdx++) {
                    PageBitmap bitmap = settings.turnMode == 0 ? pageBitmaps.get(pageIdx) : pageBitmaps.get(pageIdx);
                    if (bitmap == null || !bitmap.ready) {
                        break;
                    }
                    BookChapterInfo chapterInfo = bitmap.getChapterInfo();
                    if (chapterInfo.needsPurchase()) {
                        break;
                    }
                    int size = bitmap.getParagraphs().size();
                    for (int paraIdx = 0; !full && paraIdx < size; paraIdx++) {
                        TXTParagraph paragraph = bitmap.getParagraphs().get(paraIdx);
                        if (paragraph.getSpeechInfo() != null && paragraph.getSpeechInfo().state < 0) {
                            SettingContent settings = this.settings;
                            // 跨页的同一段落，跳过已在上一页读过的首行
                            int skipLines;
                            // A paragraph continuing from the previous page skips its first line,
                            // which was read already.
                            if (settings.turnMode == 1 && settings.crossPageParagraph && pageIdx != startPage && paraIdx == 0
                                    && lastPosition == paragraph.getBeginPosition()
                                    && (lastEndLine - 1 == paragraph.getStartLine() || lastEndLine == -1)) {
                                skipLines = 1;
                            } else {
                                skipLines = 0;
                            }
                            StringBuffer buffer = paragraph.getText();
                            if ((paragraph.isTitle() ? -2L : paragraph.getBeginPosition()) >= position
                                    && (buffer.indexOf("\u001e") == -1 && paragraph.getLineCount() - paragraph.getStartLine() > skipLines)) {
                                if (paraIdx == size - 1) {
                                    lastPosition = paragraph.getBeginPosition();
                                    lastEndLine = paragraph.getEndLine();
                                }
                                if (charIndex == -1) {
                                    charIndex = paragraph.getLineStartIndex(paragraph.getStartLine() + skipLines);
                                }
                                // A paragraph continuing onto the next page ends at its endLine's
                                // offset; -1 means it ends here.
                                if (paragraph.getEndLine() == -1 || charIndex < paragraph.getTypeSet(paragraph.getEndLine()).offset) {
                                    int endIndex;
                                    boolean appendNewLine;
                                    // With 1000 characters gathered and 100 left in this
                                    // paragraph, the end becomes charIndex + 28. It moves back to
                                    // the sentence boundary when that lies after charIndex, and
                                    // full ends both loops.
                                    if (paragraph.getTextLength(charIndex) + total > 1028) {
                                        // 超出单次朗读的长度，截断到合适的边界
                                        endIndex = charIndex + 1028 - total;
                                        int boundary = paragraph.getSentenceBounds(endIndex)[0];
                                        if (boundary > charIndex) {
                                            endIndex = boundary;
                                        }
                                        appendNewLine = false;
                                        full = true;
                                    } else {
                                        appendNewLine = paragraph.isParagraphEnd();
                                        // endLine is the first line not on this page; -1 = the paragraph ends here.
                                        TypeSet set = paragraph.getEndLine() == -1 ? null : paragraph.getTypeSet(paragraph.getEndLine());
                                        if (set == null) {
                                            endIndex = buffer.length();
                                        } else {
                                            endIndex = set.offset;
                                        }
                                    }
                                    total = endIndex - charIndex + total;
                                    if (charIndex < endIndex) {
                                        // Out-of-range indices fall back to the whole paragraph.
                                        if (charIndex < 0 || endIndex > buffer.length()) {
                                            endIndex = buffer.length();
                                            charIndex = 0;
                                        }
                                        String text = buffer.substring(charIndex, endIndex);
                                        ProtocolData.WaterMark mark = chapterInfo.waterMark;
                                        if (mark != null) {
                                            ProtocolData.WordWaterMark wordWaterMark = mark.wordWaterMark;
                                            // The chapter's word watermark, when present, is
                                            // removed from the spoken text.
                                            if (wordWaterMark != null && !StringUtil.isEmpty(wordWaterMark.words)
                                                    && text.contains(chapterInfo.waterMark.wordWaterMark.words)) {
                                                text = text.replace(chapterInfo.waterMark.wordWaterMark.words, "");
                                            }
                                        }
                                        if (appendNewLine) {
                                            text = text + "\n";
                                        }
                                        data.add(paragraph.isTitle() ? -2L : paragraph.getBeginPosition(), paragraph.getEndPosition(),
                                                paragraph.getSpeechInfo().getTag(), text, charIndex, endIndex, chapterInfo);
                                    }
                                    // Later paragraphs start at their first line on the page.
                                    charIndex = -1;
                                }
                            }
                        }
                    }
                }
                return data.hasData();
            }
        }
        return false;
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
        return findParagraph(BookNoteHelper.getCurrentNote());
    }

    /**
     * Scroll by distance without clamping. When drawing is off and nothing is loading the move is
     * swallowed. At the last page, or when canScrollBy blocks, it returns false.
     */
    public boolean scrollByDelta(float distance) {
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
        boolean previous = this.attachViewsVisible;
        if (previous == visible && skipIfSame) {
            return;
        }
        boolean changed = previous != visible;
        this.attachViewsVisible = visible;
        // Walks the full capacity, all five slots, so empty slots in page mode are passed over
        // too.
        for (int i = 0; i < pageBitmaps.capacity(); i++) {
            PageBitmap bitmap = pageBitmaps.get(i);
            if (bitmap != null) {
                View attachView = bitmap.attachView;
                if (attachView != null) {
                    attachView.setVisibility(visible && bitmap.showAttachView ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        if (changed) {
            AttachViewStateHelper.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Page mode position: slot 2's start location and its chapter length, or 10000 with no
     * chapter. Both are 0 when nothing is shown.
     */
    public void fillPageInfo(long[] output) {
        output[0] = 0L;
        output[1] = 0L;
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps == null) {
            return;
        }
        PageBitmap bitmap = pageBitmaps.get(2);
        if (bitmap != null) {
            output[0] = bitmap.getStartLocation();
            output[1] = bitmap.getChapterInfo() != null ? bitmap.getChapterInfo().totalLength : 10000L;
        }
    }

    /**
     * On a release within 10 px of the down point, sends the touched paragraph's text as message 9
     * when that paragraph is loaded. Scroll mode looks it up by the stack offset scrollOffset - y,
     * page mode by the screen y.
     */
    public final boolean handleTapNote(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
            return false;
        }
        if (Math.abs(event.getX() - downPoint.x) < 10.0F && Math.abs(event.getY() - downPoint.y) < 10.0F) {
            float y = event.getY();
            BitmapParaInfo bitInfo = getParaInfoSafe(settings.turnMode == 0 ? scrollOffset - y : y);
            if (bitInfo != null && bitInfo.isLoaded) {
                Message msg = new Message();
                msg.obj = bitInfo.text;
                msg.what = 9;
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                return true;
            }
        }
        return false;
    }

    public boolean startPagingDefault() {
        return startPaging(false);
    }

    /**
     * True when nothing is cached outside page mode, the top lies past the last page, or it sits
     * on an empty last page. A page under the top whose chapter needs purchase also counts. A
     * NullPointerException gives false.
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
                isLast = bitmap != null && bitmap.getChapterInfo() != null && bitmap.getChapterInfo().needsPurchase();
            }
            return isLast;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch stops a running paging scroll. Returning true lets GestureDetector go on to
        // report scrolls, flings and taps for this gesture.
        if (isAnimating) {
            finishPaging();
            animating = false;
        }
        return true;
    }

    /**
     * Draws one frame. The background comes first in scroll mode, when empty, and in dual-page
     * mode; single page mode gets it from drawFallback or the turner. Then the holders, turn or
     * roll, note selections and handles, and the scroll-mode borders, with the watermark last. A
     * pending turn message 114 goes out 50 ms after animation stops. With no pages or while
     * loading, only the scroll is stopped.
     */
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
            TextDrawBackgroundManager.getInstance().drawBackground(canvas);
        }
        if (!empty && !isLoading) {
            if (type == 0) {
                drawHolders(canvas);
            } else if (!isReadyToTurn()) {
                drawPage(canvas);
            } else {
                drawPages(canvas);
            }
            if (noteHelper.selecting) {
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
            drawEnabled = true;
            if (waitFlipPending && !animating) {
                Handler handler = this.handler;
                if (handler != null) {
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
        stopScroll();
    }

    /**
     * A fling after the gates: running flip (-8), menu (-2), blocked (-12). Flags and visibility
     * are updated in every mode, but only scroll mode flings: the velocity is negated into a
     * scroll direction, and a blocked edge ends the fling before it starts.
     */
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
            refreshPageVisibility();
            if (settings.turnMode != 0) {
                return false;
            }
            if (hEShow) {
                toggleHEShow();
            }
            if (hEShowSecondary) {
                toggleHEShowSecondary();
            }
            float vy = -velocityY;
            if (canScrollBy(vy, true)) {
                return true;
            }
            handRollTask.startFling((int) vy);
        }
        return true;
    }

    /**
     * Long press starts a note selection when nothing else is going on. A press off the current
     * selection but on text selects that paragraph first. If the press then lies on a selection,
     * dragging starts with message 100006 and noteEditing is set.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (interrupted) {
            return;
        }
        PageBitmap b = getCurrentPageBitmap();
        if (b != null && b.getChapterInfo() != null) {
            if (b.getChapterInfo().needsPurchase()) {
                return;
            }
            Activity activity = context instanceof Activity ? (Activity) context : null;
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
                if (System.currentTimeMillis() - lastDrawTime < 1000L) {
                    return;
                }
                float y = e.getY();
                // y is clamped into the text area before the selection checks.
                if (y < this.getPaddingTop()) {
                    y = this.getPaddingTop();
                }
                if (y > this.getPaddingTop() + pageHeight) {
                    y = this.getPaddingTop() + pageHeight;
                }
                // A paragraph is auto-selected only when the press is off the current selection
                // and on text. The second check then starts dragging if the
                // press now lies on a selection.
                if (!noteHelper.isOnSelection(e.getX(), y) && (hasTextAt(y) || hasTextAtOffset(y))) {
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

    /**
     * scrollBy gets the drag first. canScrollBy is consulted only while isAutoScroll is set, and
     * every path clears it, so that holds only until the first scroll. Otherwise the attach views
     * are hidden, the gates apply, and scroll mode moves by the drag.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
        // A height change during a roll stops the roll and restarts the turn.
        if (height != lastViewHeight) {
            lastViewHeight = height;
            if (isReadyToTurn() && settings.turnMode != 0) {
                rollScroller.forceFinished(true);
                flipOffset = 0.0F;
                performPageTurn(true);
            }
        }
        if (width != oldWidth || height != oldHeight) {
            // The new size is applied in a posted runnable, after the current layout pass, and
            // then passed to the listener.
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.this.setViewSize(width, height);
                    OnSizeChangeListener listener = TextDraw.this.sizeChangeListener;
                    if (listener != null) {
                        listener.onSizeChanged(width, height);
                    }
                }
            });
        }
    }

    /**
     * Holders hear about every new touch. Overlay views are hidden while the finger is down and
     * restored at UP or CANCEL. The comparisons use the raw action, so pointer-indexed actions do
     * neither.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
                refreshPageVisibility();
            }
        } else {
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
            // Vertical trackball motion scrolls in scroll mode, scaled by 15, while nothing is
            // loading and no menu shows.
            if (e.getAction() == MotionEvent.ACTION_MOVE && settings.turnMode == 0 && !isLoading && !isMenuLocked
                    && Math.abs(e.getY()) > Math.abs(e.getX())) {
                handleScroll(e.getY() * 15.0F);
            }
            return super.onTrackballEvent(e);
        }
        return true;
    }

    public final int baseOffset() {
        return 0;
    }

    /**
     * Forward turn. Page mode needs paragraphs in slot 3; without them it asks for more after a
     * chapter end, or reports the book's end (-6). It also refuses during any animation or load.
     * Scroll mode hands the step to PagingRunnable.
     */
    public boolean startPaging(boolean defaultKeyEvent) {
        CircularArray<PageBitmap> pageBitmaps = this.pageBitmaps;
        if (pageBitmaps != null && pageBitmaps.size() != 0) {
            int mode = settings.turnMode;
            if (mode != 0) {
                if (mode == 1) {
                    PageBitmap next = this.pageBitmaps.get(3);
                    if (next == null || next.getParagraphs() == null || next.getParagraphs().size() <= 0) {
                        PageBitmap current = this.pageBitmaps.get(2);
                        if (current != null && current.isChapterEnd) {
                            postLayout(defaultKeyEvent);
                        }
                        if (isEndReached() && isEndHandled()) {
                            handler.sendEmptyMessage(-6);
                        }
                        return false;
                    }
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
     * Opening asks for more pages; closing sends -1.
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

    /**
     * The note's text from the shown page, or from every page in view in scroll mode. The last
     * character is cut off, which removes the trailing newline getNoteText adds.
     */
    public StringBuilder buildNoteText(BookNoteBean optionalNote) {
        StringBuilder result = new StringBuilder();
        if (SettingContent.getInstance().turnMode == 1) {
            StringBuilder sbNote = getNoteText(pageBitmaps.get(2), optionalNote);
            if (sbNote != null) {
                result.append(sbNote.toString());
            }
        } else {
            int count = pageBitmaps.size();
            for (int i = 0; i < count; i++) {
                PageBitmap b = pageBitmaps.get(i);
                if (b != null && b.isInView()) {
                    StringBuilder sbNote = getNoteText(b, optionalNote);
                    if (sbNote != null) {
                        result.append(sbNote.toString());
                    }
                }
            }
        }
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
            if (delta < 0.0F && isAtTop() && scrollOffset >= -this.pageBitmaps.getFirst().getTopOffset()) {
                scrollOffset = clampOffset(scrollOffset = -this.pageBitmaps.getFirst().getTopOffset());
                animating = false;
                finishPaging();
                return true;
            }
            if (delta > 0.0F && isAtBottom()) {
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

    /**
     * Refuses when there is no current page, no chapter info, or the chapter needs purchase;
     * otherwise it turns forward.
     */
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
            if (info.needsPurchase()) {
                return false;
            }
            return startPagingDefault();
        }
        return false;
    }

    /**
     * Opening asks for earlier pages; closing sends -5.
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

    /**
     * Scroll mode searches every cached page and returns the first match; page mode only the shown
     * page.
     */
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
        paragraph = findNoteParagraph(pageBitmaps.get(2), bean);
        return paragraph;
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

    /**
     * Keeps the old offset in previousOffset, reads the text colour and size, zeroes the scroll
     * and sets up the paint.
     */
    public final void initPaintSettings() {
        previousOffset = scrollOffset;
        textColor = settings.getTextColor();
        textSize = settings.getTextSize();
        scrollOffset = 0.0F;
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        fontSize = settings.getTextSize();
        scrollOffset = 0.0F;
        applyTextPaint(textPaint);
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
            // Animation is used only when enabled and the activity, which must be a BaseActivity,
            // is resumed. A running roll instead skips to the next page at once.
            if (settings.isTurnAnimationEnabled() && ((BaseActivity) context).isActivityResumed()) {
                if (!isReadyToTurn()) {
                    if (settings.getTurnStyle() == 0) {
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
            } else if (isReadyToTurn()) {
                flipScrollNext();
            } else {
                // directTurn is set only during this synchronous paging call.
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
        PointF point = this.turnStartPoint;
        turnner.prepare(point, direction);
        pageTurner.down(point.x, point.y);
        this.turnDirection = direction;
        pageTurner.setDirection(direction);
        pageTurner.moveTo(point.x, point.y);
        updateHolders(false);
        pageTurner.up(point.x, point.y);
    }

    public void setAction(boolean enabled) {
        actionEnabled = enabled;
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

    /**
     * Only closes the panels; passing true leaves them as they are.
     */
    public void setHEshow(boolean show) {
        if (!show) {
            hEShow = false;
            hEShowSecondary = false;
        }
    }

    public void setJumping(boolean jumping) {
        isJumping = jumping;
    }

    public void setKeyWorkRequest(boolean keyWordRequest) {
        this.keyWordRequest = keyWordRequest;
    }

    /**
     * Applies the keywords to the cached pages now; onPageAdded applies them to later pages.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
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
                PageBitmap bitmap = pageBitmaps.get(i);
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

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public void setMenuShow(boolean menuShow) {
        this.isMenuLocked = menuShow;
    }

    public void setNoteEditing(boolean editing) {
        noteEditing = editing;
    }

    public void setNoting(boolean noting) {
        noteHelper.setNoting(noting);
    }

    public void setPageAttachGroup(ViewGroup v) {
        this.parentView = v;
    }

    public void setPageInvalidator(PageInvalidate invalidator) {
        this.invalidateListener = invalidator;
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
     * While rolling, showing the panel halts the roll line and hiding it starts the roll again.
     */
    public void setRollingPanelVisable(boolean visible) {
        this.rollingPanelVisible = visible;
        if (isReadyToTurn()) {
            if (visible) {
                rollScroller.forceFinished(true);
            } else {
                startScroll(false);
            }
        }
    }

    /**
     * Ends any roll and resets its offset and pause state, whatever the new value.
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

    /**
     * The same value becomes the roll speed and progress, which retryLoadPage reads as a
     * percentage from slow to fast.
     */
    public void setSpeed(float speed) {
        rollSpeed = speed;
        progress = speed;
    }

    public void setSupport(boolean support) {
        supported = support;
    }

    /**
     * Every numeric message this view sends goes to this handler. Calls that find it null send
     * nothing.
     */
    public void setToolControlHandler(Handler handler) {
        this.handler = handler;
    }

    public void setWaiting(boolean state) {
        waiting = state;
    }

    public void setWaterMarkPaintHelper(WaterMarkPaintHelper helper) {
        waterMarkHelper = helper;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * The holders array must already hold three slots. The view pool is created with 6 as its size
     * argument. noteHelper receives noteListener as it is at this point, so assigning
     * noteListener afterwards does not reach the helper.
     */
    public void initView(Context context) {
        for (int i = 0; i < 3; i++) {
            holders[i] = new BitmapHolder();
        }
        // Attach views are inflated without a parent; positionPage adds them. 6 is the pool size
        // argument.
        viewPool = ObjectPoolCenter.create(new ObjectFactory() {
            @Override
            public PagebitmapAttachView create() {
                return (PagebitmapAttachView) LayoutInflater.from(TextDraw.this.getContext())
                        .inflate(com.tormelin.R.layout.layout_page_bitmap_attach, null);
            }

            @Override
            public Object create(Context context) {
                return create();
            }

            @Override
            public void release(Object o) {
                ObjectFactory.super.release(o);
            }
        }, 6);
        pageTurner = new PageTurnner();
        // Hardware layer for the page drawing. Both scrollers move at constant speed with
        // LinearInterpolator.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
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
        noteHelper = new NoteProcessHelper(noteListener);
        onInitialized();
    }

    /**
     * Refuses when nothing is cached or the current chapter is unavailable; otherwise it starts
     * the roll.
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
     * turnStartPoint must be non-null. The holders are updated between setting the touch point and
     * updating it.
     */
    public void startTurnPage(int direction) {
        stopScroll();
        flipping = false;
        PointF p = turnStartPoint;

        pageTurner.prepare(p, direction);
        pageTurner.down(p.x, p.y);

        turnDirection = direction;
        pageTurner.setDirection(direction);
        pageTurner.moveTo(p.x, p.y);
        updateHolders(false);
        pageTurner.up(p.x, p.y);
    }

    /**
     * With bounds -1800 and 200, -2000 becomes -1800 and 300 becomes 200.
     */
    public final float clampOffset(float offset) {
        return MathUtils.clamp(offset, pageOffsets[0], pageOffsets[1]);
    }

    public BookNoteBean getNoteBean() {
        return bookNote;
    }

    /**
     * Counts non-title characters across the cached pages (page mode slots 0 to 4). Fewer than 10
     * counts as few.
     */
    public boolean hasFewChars() {
        int count = 0;
        if (pageBitmaps != null) {
            if (settings.turnMode == 1) {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pbm = pageBitmaps.get(i);
                    if (pbm != null) {
                        LinkedList<TXTParagraph> paragraphs = pbm.getParagraphs();
                        if (paragraphs != null) {
                            int listCount = paragraphs.size();
                            for (int j = 0; j < listCount; j++) {
                                if (!paragraphs.get(j).isTitle()) {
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
                                if (!paragraphs.get(j).isTitle()) {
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
     * Turns to the next page at the end of a roll. With no next page yet it asks for more and
     * returns true; while busy it returns false.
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

        PageBitmap pageBitmap = pageBitmaps.get(3);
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
     * Scroll mode step by delta. Down: stops at the end, sends -5 at a marked tail and asks for
     * pages when the loaded text ends on screen. Otherwise it moves, clamps and refreshes the
     * holders, snapping to the last page when reached. Up: sends -1 near the start and snaps at
     * the top. The holders then refresh.
     */
    public boolean handleScroll(float delta) {
        if (canScrollBy(delta, true)) {
            return false;
        }
        if (pageBitmaps == null) return false;

        int pageCount = pageBitmaps.size();
        if (pageCount == 0) return false;

        if (delta > 0.0F) {
            if (atEnd && (int) scrollOffset <= -getPagesHeight(pageCount - 1)) {
                return true;
            }
            if (delta > 4.0F && isTailPageMarked() && handler != null) {
                handler.sendEmptyMessage(-5);
            }

            if (isAtFirstPage()) {
                if (delta > 4.0F || SettingContent.getInstance().getBoundaryMode() == 0) {
                    postLayoutDelayed();
                    sendUpdateMessage();
                }
                return false;
            }

            // lineCount counts consecutive small steps in one direction up to 2, or down to -2
            // going up. A jump over 30 px, or nearing the far end of the loaded pages, sets it to
            // the limit at once.
            if (++lineCount <= 2 && !(delta > 30.0F)) {
                if (getPagesHeight(pageCount - 3) + scrollOffset < -50.0F) {
                    lineCount = 2;
                }
            } else {
                lineCount = 2;
            }

            scrollOffset -= delta;
            scrollOffset = clampOffset(scrollOffset);
            refreshCurrent();

            int currentIndex = currentPageIndex();
            // On the last page the offset snaps to its top and atEnd is set, so the next downward
            // step stops at once.
            if (currentIndex == pageCount - 1) {
                scrollOffset = -getPagesHeight(pageCount - 1);
                scrollOffset = clampOffset(scrollOffset);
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
            if (pb != null && scrollOffset >= -pb.getTopOffset() && isTailPageMarked()) {
                scrollOffset = -pb.getTopOffset();
                scrollOffset = clampOffset(scrollOffset);
                animating = false;
                finishPaging();
                sendLayoutMessage();
                return true;
            }

            if (--lineCount >= -2 && !(delta < -30.0F)) {
                if (getPagesHeight(2) + scrollOffset > 50.0F) {
                    lineCount = -2;
                }
            } else {
                lineCount = -2;
            }

            scrollOffset -= delta;
            scrollOffset = clampOffset(scrollOffset);
            refreshCurrent();

            // Near the first pages, after two or more upward steps, a marked tail sends a layout
            // message and ends here.
            if (scrollOffset >= -getPagesHeight(2) && lineCount < -1 && !isLoading) {
                if (isTailPageMarked()) {
                    sendLayoutMessage();
                    return true;
                }
            } else if (scrollOffset >= -getPagesHeight(1)) {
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
     * Notifies the listener after 500 ms through the weak self reference, so a discarded view
     * sends nothing.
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
                if (self.pageSwitchListener != null) {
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
        noteHelper.clear();
    }

    public boolean handleScrollIfIdle(float moveDelta) {
        if (isAtLastPage()) {
            return false;
        }
        return handleScroll(moveDelta);
    }

    /**
     * The attach view is removed before being added. addView rejects a child that already has a
     * parent. Height is the bitmap height in page mode (turnMode 1) and the truncated
     * contentHeight in scroll mode.
     */
    public final void positionPage(PageBitmap pm) {
        try {
            if (parentView != null) {
                parentView.removeView(pm.attachView);

                boolean isHori = SettingContent.getInstance().turnMode == 1;

                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(pm.width, isHori ? (int) pm.height : (int) pm.contentHeight);
                parentView.addView(pm.attachView, layoutParams);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Scroll mode locates the top with forceBottom, so an offset past the pages gives the last
     * index. Page mode always answers 2.
     */
    public int currentPageIndex() {
        if (settings.turnMode == 0) {
            if (pageBitmaps == null || pageBitmaps.size() == 0) {
                return 0;
            }

            PageInfo info = getPageInfo(scrollOffset, true);
            return info.pageIndex;
        } else {
            return 2;
        }
    }

    public boolean isPageMissing() {
        if (SettingContent.getInstance().turnMode == 0)
            return pageBitmaps == null || pageBitmaps.size() == 0 ? true : false;
        else
            return pageBitmaps.get(2) == null;
    }

    /**
     * Hides and reschedules the attach views, then recycles every page's bitmap while leaving the
     * pages in their slots.
     */
    public void recycleBitmaps() {
        startPagingTask();
        if (pageBitmaps == null) return;
        for (int i = 0; i < 5; i++) {
            PageBitmap page = pageBitmaps.get(i);
            if (page != null) {
                page.recycle();
            }
        }
    }

    /**
     * Starts the curl animation from the turner's current point. Scroller.startScroll takes
     * distances, so computeTarget's point is the distance to travel. Other direction values start
     * nothing but still redraw.
     */
    public final void startFlipScroll(int direction) {
        try {
            if (pageTurner != null) {
                isCancelable = false;
                cancelPending = false;
                PointF p = pageTurner.getCurrentPoint();
                pageTurner.setAlpha(255);
                pageTurner.setRunning(true);
                int duration = pageTurner.getDuration(direction);
                Point destPoint = movePoint;
                switch (direction) {
                    case 1:
                    case 2: {
                        pageTurner.computeTarget(destPoint, direction);
                        scroller.startScroll((int) p.x, (int) p.y, destPoint.x, destPoint.y, duration);
                    }
                    break;
                    case 65:
                    case 66: {
                        pageTurner.computeTarget(destPoint, direction);
                        scroller.startScroll((int) p.x, (int) p.y, destPoint.x, destPoint.y, duration);
                    }
                    break;
                }
                if (com.tormelin.frame.Utils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        } catch (Exception e1) {
            e1.getMessage();
        }
    }

    public final boolean canDragPage(float y, float x) {
        return pageBitmaps == null || (settings.turnMode != 1);
    }

    /**
     * The offset of the first character of the paragraph at the reading point: page mode's first
     * paragraph, or in scroll mode the paragraph under the top, or the previous page's last one
     * when the located page is empty.
     */
    public long getCurrentCharOffset() {
        if (pageBitmaps == null) {
            return 0;
        } else if (settings.turnMode == 1) {
            PageBitmap pm = pageBitmaps.get(2);
            if (pm != null) {
                return pm.getParagraphs().getFirst().getOffsetAt(0);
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
            return pageBitmaps.get(pm - 1).getParagraphs().getLast().getOffsetAt(0);
        }
        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(pm).findParaInfo(info.offset);
        return pageBitmaps.get(pm).getParagraphs().get(paraInfo.paragraphIndex).getOffsetAt(0);
    }

    /**
     * True when any cached page is still loading and not yet ready.
     */
    public boolean hasLoadingPage() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return false;
        }
        for (int i = 0; i < pageBitmaps.size(); i++) {
            PageBitmap pb = pageBitmaps.get(i);
            if (pb != null && !pb.ready && pb.loading) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tears down for good. The pool is dropped (recycleBitmap then skips pooling), the holders are
     * released, and the context is cleared, which ends pending retryLoadPage chains. It also
     * clears every pending message and callback on the tool handler, not only this view's.
     */
    public void releaseResources() {
        removeCallbackSafe(refreshTask);
        viewPool = null;

        for (BitmapHolder h : holders) {
            if (h != null) {
                h.release();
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
     * The slide animation: only x moves, from the turner's current x by the target distance, with
     * y held at 0.
     */
    public final void startHorizontalFlip(int direction) {
        try {
            if (pageTurner != null) {
                isCancelable = false;
                cancelPending = false;
                PointF p = pageTurner.getCurrentPoint();
                pageTurner.setAlpha(255);
                pageTurner.setRunning(true);
                int duration = pageTurner.getDuration(direction);
                Point targetPoint = movePoint;
                switch (direction) {
                    case 1:
                    case 2: {
                        pageTurner.computeTarget(targetPoint, direction);
                        scroller.startScroll((int) p.x, 0, targetPoint.x, 0, duration);
                    }
                    break;
                    case 65:
                    case 66: {
                        pageTurner.computeTarget(targetPoint, direction);
                        scroller.startScroll((int) p.x, 0, targetPoint.x, 0, duration);
                    }
                    break;
                }
                if (com.tormelin.frame.Utils.isMainThread()) {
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
     * The shown slot is usable when it has chapter info and that chapter is not unavailable.
     */
    public final boolean isCurrentPageReady() {
        PageBitmap currentPage = pageBitmaps.get(2);
        if (currentPage != null && currentPage.getChapterInfo() != null && !currentPage.getChapterInfo().isUnavailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Direction of a non-animated tap or swipe: 1 back, 2 forward, 0 for a middle tap in other
     * modes. mode 1 or 2 checks swipe distance first, then the tap half. When leftTapPrevious is
     * off a left-half tap gives 1; when on, 2. Other modes use the threshold, then thirds. For
     * width 1080 in mode 1, xDiff -100 is under -45, so 1.
     */
    public int getTurnDirection(float startX, float currentX, int mode) {
        int screenWidth = getWidth();
        float xDiff = currentX - startX;
        int result = 1;

        // xDiff is currentX - startX, and screenWidth / 24 is integer division, 45 for 1080.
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

    public boolean isContentEmpty() {
        return pageBitmaps == null ||
                (settings.turnMode == 1 ?
                        (pageBitmaps.get(2) == null || pageBitmaps.get(2).getParagraphs() == null || pageBitmaps.get(2).getParagraphs().size() == 0) :
                        (pageBitmaps.size() == 0));
    }

    /**
     * Page mode drawing. The turner draws the current and revealed holders only while a turn is
     * under way, and hides the overlays meanwhile. Otherwise, with animation off, with no holder,
     * or when the turner throws, drawFallback paints the plain page.
     */
    public final void drawPage(Canvas canvas) {
        Rect drawRect = PageTurnHelper.getContentRect();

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

        if (settings.getTurnStyle() == 0) {
            if (currentMode == DIRECTION_FORWARD || currentMode == DIRECTION_BACKWARD
                    || ((animating || (cancelPending && isCancelable)) && canInteract())) {
                try {
                    pageTurner.setPaint(textPaint);
                    pageTurner.draw(canvas, holder, nextHolder, turnDirection);

                    updateAttachViews(false, true);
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
                    pageTurner.draw(canvas, holder, nextHolder, turnDirection);

                    updateAttachViews(false, true);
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
     * The curl start point is rebuilt from turnStartPoint only when the page turner reports it needs a
     * reset. The slide path skips this setup.
     */
    public final void startTurnAnimation() {
        final SettingContent setInfo = this.settings;
        if (setInfo == null)
            return;
        final PageTurnner flipController = this.pageTurner;
        if (flipController == null)
            return;

        if (setInfo.getTurnStyle() == 0) {
            if (flipController.needsReset()) {
                flipping = false;

                PointF p = turnStartPoint;

                flipController.prepare(p, turnDirection);
                flipController.down(p.x, p.y);
                flipController.setDirection(turnDirection);
                flipController.moveTo(p.x, p.y);
                flipController.up(p.x, p.y);
            }
            startFlipScroll(turnDirection);
        } else {
            startHorizontalFlip(turnDirection);
        }
    }

    /**
     * Runs only while a pending tag is set. The tag is cleared first, then every cached page
     * cancels its load.
     */
    public void cancelPageLoads() {
        if (pendingTag != null) {
            pendingTag = null;
            if (settings.turnMode == 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        pageBitmaps.get(i).cancel();
                    }
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pb = pageBitmaps.get(i);
                    if (pb != null) {
                        pb.cancel();
                    }
                }
            }
        }
    }

    /**
     * Pixels from the top of the screen to the bottom of the line cut there. With the top 230 px
     * into a page and a line ending at 260, it is 30. Only a NullPointerException is caught,
     * giving 0.
     */
    public float getPageOffsetDelta() {
        float result = 0;
        try {
            PageInfo info = getPageInfo(scrollOffset, true);
            PageBitmap bitmap = pageBitmaps.get(info.pageIndex);
            result = bitmap.lineBottomAt(info.offset) - info.offset;
        } catch (NullPointerException e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Reports whether the reader can go further. Page mode is true when slot 3 is empty. Scroll
     * mode looks one screen below the top; that point beyond the cached pages, on an empty page or
     * past the last page's content counts as true.
     */
    public final boolean isAtFirstPage() {
        if (settings.turnMode != 1 && (pageBitmaps == null || pageBitmaps.size() == 0)) {
            return true;
        }

        if (settings.turnMode == 1) {
            return pageBitmaps.get(3) == null ? true : false;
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

    /**
     * Draws the auto-roll. The canvas moves down to the content top, and a holder that is not
     * ready is swapped for holders[0] or holders[2]. The turner then draws the current page, the
     * one being uncovered and the roll line. Any error stops the roll and falls back to a plain
     * page.
     */
    public final void drawPages(Canvas canvas) {
        Rect rect = PageTurnHelper.getContentRect();

        try {
            pageTurner.setPaint(textPaint);
            canvas.translate(0.0F, (float) rect.top);
            if (currentHolder != null && !currentHolder.isReady()) {
                nextHolder = holders[0];
            } else if (nextHolder != null && !nextHolder.isReady()) {
                nextHolder = holders[2];
            }

            if (currentHolder != null) {
                pageTurner.drawRoll(canvas, currentHolder, nextHolder, rollLineBitmap);
            } else {
                drawFallback(canvas, rect);
            }
        } catch (UnsupportedOperationException e) {
            try {
                rollScroller.forceFinished(true);
                drawFallback(canvas, rect);
                e.getMessage();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } catch (Throwable e) {
            try {
                rollScroller.forceFinished(true);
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

    /**
     * A fling in scroll mode. scroller flings on a vertical axis from 0 to Integer.MAX_VALUE,
     * starting at the end away from the motion so it always has room. Every 50 ms the change in
     * position since the last step is scrolled through handleScroll. When the change is 0 the
     * fling ends and the holders refresh.
     */
    public class HandRollRunnable implements Runnable {
        public int direction;

        public int targetY;

        public boolean isFirstRun = true;

        public void startFling(int velocity) {
            if (velocity != 0) {
                this.direction = velocity <= 0 ? -1 : 1;
                TextDraw.this.removeCallbacks(this);
                // Negative velocities start at Integer.MAX_VALUE and count down; positive ones
                // start at 0.
                int startY = targetY = velocity < 0 ? Integer.MAX_VALUE : 0;
                scroller.fling(0, startY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
                isHandRoll = true;
                TextDraw.this.post(this);
                isFirstRun = true;
            }
        }

        @Override
        public void run() {
            if (!isHandRoll) {
                return;
            }

            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();

            // On the first step the scroller may not have moved yet, and a zero difference would
            // end the fling, so the position is nudged one pixel.
            if ((currY == 0 || targetY == currY) && isFirstRun) {
                isFirstRun = false;
                currY = currY == 0 ? 1 : currY - 1;
            }

            isFirstRun = false;
            int frame = targetY - currY;
            if (frame != 0) {
                // Moving down the axis scrolls the content by the same amount, matching onFling's
                // negated velocity.
                float distance = -frame;
                if (canScrollBy(distance, false)) {
                    return;
                }

                try {
                    handleScroll(distance);
                    targetY = currY;
                    postDelayed(this, 50L);
                } catch (Throwable e) {
                    AnalyticsSa.reportException(e);
                }
            } else {
                if (direction == 1) {
                    if (scrollOffset < -getPagesHeight(2)) {
                        refreshCurrent();
                    }
                } else if (direction == -1) {
                    if (scrollOffset > -getPagesHeight(2)) {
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

    /**
     * One paging step sequence in scroll mode, or a single slot shift in page mode. Scroll mode
     * sets a target one screen away and moves there in steps, one per posted run, then snaps to
     * the target. Page mode shifts the window at once.
     */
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
            // A blocked edge ends the turn before any state changes.
            if (direction == -1 && canScrollBy(-5.0F, true)) {
                return;
            } else if (direction == 1 && canScrollBy(5.0F, true)) {
                return;
            }

            this.direction = direction;

            // turnMode 0 moves step by step, turnMode 1 flips whole pages
            if (settings.turnMode == 0) {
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
            int mode = settings.turnMode;

            if (mode == 0) {
                // Forward targets lie further down, so the distance is positive. With animation
                // 1500 px moves 300 px per run over five runs. Without it the first run moves 1499
                // px and the second the last pixel.
                totalDistance = -lastDistance;
                if (settings.isTurnAnimationEnabled()) {
                    int total = totalDistance;
                    if ((stepSize = total / 5) == 0) {
                        stepSize = total;
                    }
                } else {
                    stepSize = totalDistance - this.direction;
                }
                movedSoFar = 0;
                post(this);
            } else if (mode == 1) {
                currentState = this.direction;
                synchronized (syncLock) {
                    if (pageTurner != null) {
                        SettingContent current = TextDraw.this.settings;
                        // With animation the turner's own direction decides the shift. The early
                        // return leaves the flags to computeScroll, which clears them when the
                        // turn animation ends.
                        if (current != null && current.isTurnAnimationEnabled() && !turnEffectDisabled) {
                            int turnMode = pageTurner.getTurnDirection();
                            if (turnMode == 1) {
                                TextDraw.this.requestShiftToPreviousPage(requestLoad);
                            } else if (turnMode == 2) {
                                TextDraw.this.requestShiftToNextPage(requestLoad);
                            }
                            return;
                        }
                    }
                    // Without animation currentState decides: 1 shifts forward, -1 back.
                    int state = currentState;
                    if (state != -1) {
                        if (state == 1) {
                            TextDraw.this.requestShiftToNextPage(requestLoad);
                        }
                    } else {
                        TextDraw.this.requestShiftToPreviousPage(requestLoad);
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

        /**
         * One step of the scroll-mode paging run, with the same edge rules as handleScroll but
         * without the line counter. Forward it stops at the end and snaps onto the last page;
         * backward it snaps at the first page's top once the view has moved.
         */
        public final boolean scrollByDelta(int distance) {
            if (TextDraw.this.pageBitmaps == null || pageBitmaps.size() == 0) {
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

                scrollOffset -= distance;
                scrollOffset = clampOffset(scrollOffset);

                if (((int) scrollOffset) <= -getPagesHeight(pageBitmaps.size() - 2) && !isLoading) {
                    refreshCurrent();
                }

                if (currentPageIndex() == pageBitmaps.size() - 1) {
                    scrollOffset = -getPagesHeight(pageBitmaps.size() - 1);
                    scrollOffset = clampOffset(scrollOffset);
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

                if (scrollOffset >= -pageBitmaps.getFirst().getTop() && hasMoved) {
                    scrollOffset = -pageBitmaps.getFirst().getTop();
                    scrollOffset = clampOffset(scrollOffset);
                    animating = false;
                    return true;
                }

                scrollOffset -= distance;
                scrollOffset = clampOffset(scrollOffset);

                if (scrollOffset >= -getPagesHeight(2) && !isLoading) {
                    if (hasMoved) {
                        sendLayoutMessage();
                        return true;
                    }
                    refreshCurrent();
                } else if (scrollOffset >= -getPagesHeight(1)) {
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

        /**
         * The offset one screen away, less one line when keepLastLine is set. For a whole-page
         * bitmap it is the top of that page minus 1. Otherwise it is pulled back so the line cut
         * at the new top shows whole. At -1000 with a 1800 px screen the raw target is -2800; a
         * line starting 20 px above the cut gives -2780.
         */
        public final int getTargetPage(boolean next) {
            if (TextDraw.this.pageBitmaps == null) {
                return contentHeight2;
            }
            float offset3;
            if (next) {
                offset3 = scrollOffset - contentOffset;
                if (settings.keepLastLine) {
                    offset3 += fontSize + bottomInset;
                }
            } else {
                offset3 = scrollOffset + contentOffset;
                if (settings.keepLastLine) {
                    offset3 -= fontSize + bottomInset;
                }
            }

            // Going back from within the first screen returns to the top, 0.
            if (!next && contentOffset >= -scrollOffset) {
                return 0;
            }

            PageInfo info = getPageInfo(offset3, false);
            if (info.pageIndex >= 5) {
                return contentHeight2;
            }
            PageBitmap bitmap = pageBitmaps.get(info.pageIndex);
            if (bitmap == null) {
                return contentHeight2;
            }
            if (bitmap.isWholePage()) {
                int res = 0;

                for (int index = 0; index < info.pageIndex; ++index) {
                    PageBitmap previous = pageBitmaps.get(index);
                    if (previous == null) {
                        break;
                    }

                    res = (int) (res - previous.height);
                }

                return res - 1;
            }
            float pageOffset = info.offset;
            float lineSpace = settings.getLineSpacing();
            return (int) (offset3 - (bitmap.lineTopAt(pageOffset) - info.offset * 1.0F));
        }

        @Override
        public void run() {
            // The last step is shortened so the total is never overshot, and a zero step ends the
            // posting.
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
                if (isAnimating) {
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

                    // The steps are whole pixels, so the final offset snaps to the exact target.
                    scrollOffset = pageScrollTarget;
                    animating = false;
                }
                if (pageBitmaps == null) {
                    finishPaging();
                    return;
                }

                if (direction == 1 && scrollOffset < -getPagesHeight(2)) {
                    refreshCurrent();
                } else if (direction == -1 && scrollOffset > -getPagesHeight(2)) {
                    refreshCurrent();
                }

                if (ActivityHelper.isLowEndDevice()) {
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

    @Override
    public void onShowPress(MotionEvent event) {
    }
    // ---- members the pieces call that none of them declared ----

    /**
     * Both are called at the end of a turn, from computeScroll inside a draw, where an invalidate
     * of the view being drawn is lost; so the redraw is posted.
     */
    public final void redrawNow() {
        updateHolders(true);
        postInvalidate();
    }

    public final void redraw() {
        postInvalidate();
    }

    /** Marks every holder for a fresh draw; with relayout the pages are asked for again (11111). */
    public final void markPagesDirty(boolean relayout) {
        for (BitmapHolder holder : holders) {
            holder.setDirty(true);
        }
        if (relayout) {
            postLayout(true);
        }
        postInvalidate();
    }

    /**
     * Ready once the current page exists and reports ready.
     */
    public final boolean checkReady() {
        PageBitmap page = pageBitmaps == null ? null : getCurrentPageBitmap();
        return page != null && page.ready;
    }

    /**
     * Sets the paging flag and clears both cancel flags.
     */
    public final void applyPageState(boolean paging) {
        animating = paging;
        cancelPending = false;
        isCancelable = false;
    }

    /** Stops the paging and fling runs. */
    public final void finishPaging() {
        isAnimating = false;
        isHandRoll = false;
        removeCallbacks(pagingTask);
        removeCallbacks(handRollTask);
    }

    public final void refreshState() {
        refreshPageVisibility();
        exposePages();
    }

    public final void postRefresh() {
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    /** More text follows the last page loaded (the loader sets tailReached at the book's end). */
    public final boolean hasNextChapter() {
        return !tailReached;
    }

    /** At the book's tail with nothing after the view (page mode: no next page). */
    public final boolean isEndReached() {
        return tailReached && isAtFirstPage();
    }

    /** The end message is not already waiting. */
    public final boolean isEndHandled() {
        return handler != null && !handler.hasMessages(-6);
    }

    /** The auto-scroll panel takes the touches while it shows. */
    public final boolean handleOverlayTouch(float x, float y, int action) {
        return rollingPanelVisible;
    }

    /**
     * Keeps the roll line between the top and the bottom of the view.
     */
    public final float clampScrollPosition(float y) {
        return MathUtils.clamp(y, 0.0F, (float) getHeight());
    }

    /** A drag goes on: a turn animation still running is stopped first. */
    public final void prepareTurn() {
        if (!scroller.isFinished()) {
            stopScroll();
        }
    }

    public final void resetTouchState() {
        scrollTouching = false;
        touchStarted = false;
    }

    /** The finger left the rolling page: the roll goes on from where it was let go. */
    public final void settleScroll(boolean animate, boolean resume) {
        downX = releaseY;
        if (resume) {
            startScroll(false);
        }
    }

    /**
     * The end of a touch in page mode: a tap is handled as a tap (menu, note, turn by side); a
     * drag that turned the page finishes its turn, or returns it when let go too early.
     */
    public final void finishHorizontalTouch(MotionEvent event) {
        // A release within the touch slop of the down point is a tap, even after a drag was armed.
        boolean tap = Math.abs(event.getX() - gestureDownPoint.x) < touchSlop && Math.abs(event.getY() - gestureDownPoint.y) < touchSlop;
        if (!cancelPending || tap) {
            cancelPending = false;
            handleSingleTap(event);
            return;
        }
        int direction = pageTurner.getTurnDirection();
        turnDirection = direction;
        // 1 turns back and 2 forward. Values over 64, such as 65 and 66, count as turned without a
        // page request, and anything else returns the page.
        boolean turned = direction == 1 ? turnToPreviousPage() : direction == 2 ? turnToNextPage() : direction > 64;
        if (turned) {
            animating = true;
            startTurnAnimation();
        } else {
            cancelPending = false;
            invalidate();
        }
    }

    public final void clearDirty() {
        isDirty = false;
    }

    /**
     * Tells the turn helper the view size, then drops contentRect so getContentRect rebuilds it,
     * and rebuilds the clip rectangle.
     */
    public final void updatePageRects() {
        PageTurnHelper.setSize(getWidth(), getHeight());
        contentRect = null;
        updateClipRect();
    }

    /** A tap on the panel shown in place of a charged chapter's text belongs to the panel. */
    public final boolean handleAttachedTouch(MotionEvent event) {
        PageBitmap page = getCurrentPage(false);
        // Only taps below the page's text, on a visible overlay the page wants shown, belong to
        // the panel.
        return page != null && page.showAttachView && page.attachView != null
                && page.attachView.getVisibility() == View.VISIBLE && event.getY() >= page.getTop() + page.contentHeight;
    }

    public final boolean interceptTap() {
        return interceptTap;
    }

    /** Turns back a page (scroll mode: a screen); false at the start or on a locked chapter. */
    public boolean turnToPreviousPage() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return false;
        }
        PageBitmap bitmap = getCurrentPageBitmap();
        if (bitmap == null || bitmap.getChapterInfo() == null) {
            return false;
        }
        try {
            return tryTurnPage(false);
        } catch (IOException e) {
            return false;
        }
    }

    /** While the menu shows, every tap is a menu tap. */
    public final boolean isInMenuRegion(float y) {
        return isMenuLocked;
    }

    /** The menu or the auto-scroll panel is over the pages. */
    public final boolean isOverlayMode() {
        return isMenuLocked || rollingShow;
    }

    /** Asks the loader for the page after (forward) or before the given one. */
    public final void preparePage(boolean forward, PageBitmap from) {
        if (forward) {
            postLayout(false);
        } else {
            postRedrawPage(false);
        }
    }

    public final boolean isNoteMode() {
        return noteHelper.isNoting();
    }

    public final void initRects() {
        contentRect = new Rect(PageTurnHelper.getContentRect());
        pageRect = new Rect(contentRect);
    }

    public final Rect getPageRect() {
        return PageTurnHelper.getContentRect();
    }

    /**
     * The text area inside the typeset paddings, built anew on each call.
     */
    public final Rect getTextRect() {
        return new Rect(TypesetConfig.leftPadding, TypesetConfig.topPadding, getWidth() - TypesetConfig.rightPadding,
                getHeight() - TypesetConfig.bottomPadding);
    }

    /** The text paint and sizes from the settings. */
    public final void initPaint() {
        fontSize = settings.getTextSize();
        lineSpace = settings.getLineSpacing();
        applyTextPaint(textPaint);
        setupPaint();
        fontHeight = textPaint.getTextSize();
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * The auto-roll takes between 4 s at full speed and 40 s at the slowest to cross the whole
     * page height; retryLoadPage uses these values.
     */
    public final void onInitialized() {
        TypesetConfig.init(context);
        PageTurnHelper.init(context);
        autoScrollMinTime = 4;
        autoScrollMaxTime = 40;
    }

    /**
     * Starts the roll of auto-scroll type 3: a line sweeps down the page uncovering the next one
     * (message 114 on each start). Safe from any thread and while a roll runs; false when there
     * is no next page to roll to.
     */
    public final boolean startScroll(boolean fromStart) {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return false;
        }
        // A roll already running is left alone. The same check runs again inside the posted
        // runnable, since another start may have run first.
        if (!rollScroller.isFinished() && invalidPage) {
            return true;
        }
        if (isAtFirstPage() && tailReached) {
            return false;
        }
        if (fromStart) {
            downX = 0.0F;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!rollScroller.isFinished() && invalidPage) {
                    return;
                }
                invalidPage = true;
                drawing = true;
                currentHolder = holders[1];
                nextHolder = holders[2];
                retryLoadPage(0);
            }
        });
        return true;
    }

    /**
     * Clears both roll flags, so isReadyToTurn turns false, rewinds the line and stops its
     * scroller.
     */
    public final void stopRolling() {
        invalidPage = false;
        drawing = false;
        downX = 0.0F;
        rollScroller.forceFinished(true);
    }

    /** Skips the rest of the roll and turns to the next page at once. */
    public final void flipScrollNext() {
        // Skips the rest of the roll: stops the line, puts it back at the top and turns to the
        // next page.
        rollScroller.forceFinished(true);
        downX = 0.0F;
        tryLoadNextPage();
    }

    /** Scroll mode: the page tops from scrollOffset, the holders on the pages around the top of the screen, more pages near the ends. */
    public final void refreshCurrent() {
        if (settings.turnMode != 0 || pageBitmaps.size() == 0) {
            return;
        }
        // The tops move but the overlays' layout params are left alone; the holders then take the
        // pages at the current index and on each side.
        layoutPagesNow(true);
        int index = currentPageIndex();
        for (int i = 0; i < 3; i++) {
            holders[i].setPage(pageBitmaps.get(index - 1 + i));
            holders[i].update(false);
        }
        // An end of the cached text on screen is loaded at once, one nearing it after a pause.
        PageBitmap last = pageBitmaps.getLast();
        if (last != null && last.getTop() < getHeight() && handler != null && !tailReached) {
            handler.removeMessages(1111);
            handler.sendEmptyMessage(1111);
        } else if (last != null && last.getBottom() < getHeight() * 2) {
            postLayout(false);
        }
        PageBitmap first = pageBitmaps.getFirst();
        if (first != null && first.getTop() > 0 && handler != null && !headReached) {
            handler.removeMessages(1112);
            handler.sendEmptyMessage(1112);
        } else if (first != null && first.getTop() > -getHeight()) {
            postRedrawPage(false);
        }
    }

    /**
     * Paints the background and the current page with no turn effect. The current holder only
     * updates when no turn runs, so an interrupted turn keeps its last bitmap.
     */
    public final void drawFallback(Canvas canvas, Rect rect) {
        TextDrawBackgroundManager.getInstance().drawBackground(canvas);
        if (!animating) {
            holders[1].update(false);
        }
        drawCurrentHolder(canvas, rect);
    }

    /**
     * Scrolling waits while pages load or a note selection is active.
     */
    public final boolean canScroll() {
        return !isLoading && !noteHelper.selecting;
    }

    /** At the very start of the book, scrolled to its top. */
    public final boolean isAtTop() {
        PageBitmap first = pageBitmaps.getFirst();
        return first != null && first.chapterInfo != null && first.chapterInfo.chapterIndex == 0 && first.pageIndex == 0
                && scrollOffset >= -first.getTopOffset();
    }

    /** The end of the pages loaded is on screen and more text is to come (at the book's tail handleScroll stops and reports -5). */
    public final boolean isAtBottom() {
        PageBitmap last = pageBitmaps.getLast();
        return last != null && !tailReached && getPagesHeight(pageBitmaps.size()) + scrollOffset <= getHeight();
    }

    /**
     * Stores the loading flag, lays the pages out, refreshes the holders and posts a redraw.
     */
    public final void updatePageState(boolean loading) {
        setLoading(loading);
        relayoutPages(false);
        refreshCurrent();
        postInvalidate();
    }

    /**
     * New pages get the search keywords set through setKeywords.
     */
    public final void onPageAdded(PageBitmap page) {
        if (keywords != null) {
            page.setKeywords(keywords);
        }
    }


    /** Pixels to the bottom of the line at the top of the screen (an auto-scroll step); -1 at the end of the book. */
    public final float getRemainingScroll() {
        if (tailReached && isAtLastPage()) {
            return -1.0F;
        }
        float delta = getPageOffsetDelta();
        return delta > 1.0F ? delta : fontHeight + lineSpace;
    }

    // ---- listen mode (bookplayer.PlayerUiController)

    private long playLocation = -1;
    private BookChapterInfo playChapter;

    /** Forgets the place being spoken. */
    public void clearPlayHighlight() {
        playLocation = -1;
        playChapter = null;
    }

    /** Whether both places lie in chapters of the loaded pages. */
    public boolean containsChapters(PlayData.PlayChapterInfo start, PlayData.PlayChapterInfo end) {
        return holdsChapter(start.chapter) && holdsChapter(end.chapter);
    }

    /**
     * Compares chapter objects by identity against every cached page.
     */
    private boolean holdsChapter(BookChapterInfo chapter) {
        if (pageBitmaps != null) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap page = pageBitmaps.get(i);
                if (page != null && page.getChapterInfo() == chapter) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records the place being spoken; true when it lies past the page shown (the view must move on). */
    public boolean scrollToOffset(long location, BookChapterInfo chapter) {
        playLocation = location;
        playChapter = chapter;
        return needsPageTurn();
    }

    /** The place being spoken lies past the page shown, and there is a next page. */
    public boolean needsPageTurn() {
        PageBitmap page = getCurrentPage(false);
        if (page == null || playChapter == null || playLocation < 0 || isAtFirstPage()) {
            return false;
        }
        return page.getChapterInfo() != playChapter || playLocation >= page.getEndLocation();
    }

    /** Scroll mode: the view starts at a line's top. Page mode always does. */
    public boolean isAtPageTop() {
        // In page mode the view always starts at a line's top; in scroll mode only when no line is
        // cut at the top edge.
        return settings.turnMode != 0 || getPageOffsetDelta() == 0;
    }

    /** Moves the view on to the next page. */
    public void prepareNextPage() {
        // Turns forward with no menu continuation and no key event, through the same gates as a
        // user turn.
        performPageTurn(false, false);
    }
}
