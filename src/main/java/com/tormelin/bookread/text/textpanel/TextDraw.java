package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;
import androidx.annotation.Nullable;
import com.tormelin.BookNoteHelper;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterTitleParagraph;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.SettingContent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View
        implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {
    public static final String TAG = "TextDraw";
    public static final boolean DEBUG = false;

    public static final int MODE_PAGE = 2;
    public static int FLIP_NONE = 0;
    public static int DIRECTION_FORWARD = 1;
    public static int DIRECTION_BACKWARD = 2;
    public static int DIRECTION_NONE = 3;

    public static final int MAX_CACHED_PAGES = 5;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int NO_PAGE = -1;


    public static final int PAGE_WINDOW_SIZE = 3;

    public static final int STATE_PAGING = 1;
    public static final int FLIP_IDLE = 0;
    public static final int FLIP_ACTIVE = 1;
    public static final int PAGE_BUFFER_SIZE = 4;
    public static final int REFRESH_DELAY_MS = 5000;

    /**
     * The handler refers to the view only weakly, so queued messages do not keep it alive;
     * messages arriving after it is gone are dropped.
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
                drawRef.get().handleRefreshMessage(m);
        }
    }

    public static class PageInfo {
        public int pageIndex = 0;
        public float offset = 0;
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
        void onSizeChanged(int w, int h);
    }

    //----------------------------field--------------------------------
    public ObjectPool<PagebitmapAttachView> viewPool;
    public final byte[] syncLock = new byte[0];
    public Rect clipRect;
    public Rect drawRect;
    public Paint paint;
    public BitmapHolder nextHolder;
    public BitmapHolder currentHolder;
    public Scroller scroller2;
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float lastMoveX;
    public int contentOffset = -1;
    public OnSizeChangeListener sizeChangeListener;

    public boolean isLocked;
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean isLocked2;
    public BitmapHolder[] holders;
    public int currentState;

    public Handler handler = null;
    public float scrollOffset = 0.0F;
    public PageTurnner pageTurner;
    public Scroller scroller;
    public SettingContent settings;

    public boolean isCancelable;

    public PageSwitchListener pageSwitchListener;

    public boolean cancelPending;

    public volatile boolean drawing;

    public boolean isDirty = true;

    public boolean drawEnabled = true;

    public boolean animating = false;

    public WaterMarkPaintHelper waterMarkHelper;

    public NoteProcessHelper noteHelper;

    public float fontSize;

    public boolean hasMoved;

    public int bottomInset;

    public String pendingTag = null;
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

    public boolean invalidPage = false;

    public boolean brightShow = false;

    public PointF downPoint3 = new PointF();

    public int pageSlot = 0;

    public boolean isSettling = false;

    public boolean isNoteActive = false;

    public PointF downPoint2 = new PointF();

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

    public int firstIndex = -1;

    public PointF downPoint;

    public int currentIndex;

    public float downX;
    public float downY;
    public float x;

    public PagingRunnable pagingTask = new PagingRunnable();

    public BookExcursionStateList excursionStates = new BookExcursionStateList();

    public boolean isAnimating = false;
    public HandRollRunnable handRollTask = new HandRollRunnable();
    public volatile boolean isLoading = false;
    public int turnDirection;
    public float lastX;
    public int pageScrollTarget = 0;
    public int contentHeight;
    public int contentHeight2 = -1;
    public ReentrantLock drawLock = new ReentrantLock();
    public int lastBitmapIndex = -1;
    public int lastCharIndex = -1;
    public final Runnable refreshTask;
    public MyHandler messageHandler;
    public Context context = null;
    public boolean isTopEdgeTap = false;
    public Bitmap cacheBitmap;

    public float[] pageOffsets = new float[2];

    public int currentMode = TextDraw.FLIP_NONE;
    public int pageBufferIndex = 0;
    public ArrayList<PageBitmap> pageBitmapList = null;
    public PageBitmapHolder.PageBitmapCallBack pageCallBack;
    public boolean isBrightnessChanging = false;
    public WeakReference<TextDraw> selfRef;
    public boolean isNoteBeginning;
    public final int invalidOffset;

    public ViewGroup parentView;

    public PageInvalidate pageInvalidate;
    public GestureDetector gestureDetector;
    public JumpState jumpState;
    public Point screenPoint;
    public float touchOffset = 0.0F;
    public long lastTouchTime = 0L;

    /**
     * Touch is taken only when no menu, block, switch, note processing, hand roll or edge state
     * holds; noteHelper must be set.
     */
    public final boolean canInteract() {
        return !this.isMenuLocked && !this.isBlocked && !this.isSwitching&& !noteHelper.isProcessing && !isHandRoll && !isEdgeReached;
    }

    public TextDraw(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void refreshPages() {
        updatePages(false);
    }

    public String getCurrentTitle() {
        if (pageBitmaps == null)
            return "";
        int size = pageBitmaps.size();
        if (size == 0)
            return "";
        PageInfo pInf = getPageInfo(scrollOffset, false);
        int pos = pInf.pageIndex;
        if (pos < 0 || pos >= size) return "";
        PageBitmap pageBitmap = pageBitmaps.get(pos);
        String title = "";
        // Returns "" when there are no pages, the index is out of range or the page has no
        // paragraphs.
        LinkedList<TXTParagraph> paras = pageBitmap.getParagraphs();

        if ( paras == null || paras.isEmpty()){
            return title;
        }
        BookChapterInfo info = pageBitmap.getChapterInfo();
        // Paid chapters show the purchase prompt text, or the chapter name when that text is
        // empty.
        if (info.needsPurchase()) {
            Response_20002_AmountNotEnough output = info.getAmountNotEnough();
            title = output == null ? title : output.fewLines;
            if (StringUtil.isEmpty(title)) {
                // 显示默认的章节标题
                title = info.chapterName;
            }
        } else {
            PageBitmap.ParaInfo paraInfo = pageBitmap.getParaInfo(pInf.offset, settings.getLineSpace(), this.fontSize + this.bottomInset);
            TXTParagraph paragraph = paras.get(paraInfo.paragraphIndex);
            // When the visible line falls in a chapter title paragraph, the first line of the next
            // paragraph becomes the title.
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

        // Titles are cut to at most 30 characters.
        int len = title.length();
        if (len > 30) return title.substring(0, 30);
        else return title;
    }

    public final boolean isPageEmpty() {
        // In pageTurnMode 1 the empty list check is skipped and the current page is judged
        // directly.
        if (settings.pageTurnMode != 1) {
            if (pageBitmaps == null || pageBitmaps.size() == 0)
                return true;
        }

        boolean atFirstPage = isAtFirstPage();

        PageBitmap pageBitmap = getCurrentPageBitmap();

        boolean flag = pageBitmap == null || pageBitmap.getParagraphs() == null || pageBitmap.getParagraphs().size() <= 0;
        // needsPurchase is consulted only when the page has paragraphs. A page that needs
        // purchase, has no content, or is the first page counts as empty.
        flag = flag ? flag : pageBitmap.getChapterInfo().needsPurchase();

        return flag ? true : atFirstPage;
    }

    public final void drawHolders(Canvas canvas) {
        // Holders paint in array order, so later ones cover earlier ones; holders without a bitmap
        // are skipped.
        for (BitmapHolder h : holders) {
            PageBitmap b = h.getPageBitmap();
            if (b != null) {
                h.draw(canvas, b.getDrawOffset());
            }
        }
    }

    public void retryLoadPage(final int num) {
        handler.sendEmptyMessage(114);
        scroller2.forceFinished(true);
        flipping = false;
        animating = true;
        setPercentInvalidate();
        turnDirection = 2;
        this.refreshPages2();
        // Slot 3 holds the page after the current one in slot 2; the auto scroll starts only once
        // that page has paragraphs.
        PageBitmap pb = pageBitmaps.peek(3);
        if (pb == null || pb.getParagraphs() == null || pb.getParagraphs().size() <= 0) {
            // 下一页尚未就绪，稍后重试
            currentHolder = holders[1];
            // Starting from 0, this allows six retries 500 ms apart, about 3 s in all, before
            // falling back to postLayoutDelayed.
            if (num < 6) {
                // The posted runnable holds the view only weakly and stops if the view is gone, so
                // a pending retry does not keep a destroyed reader alive.
                final WeakReference<TextDraw> ref = new WeakReference<>(this);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final TextDraw view = ref.get();
                        if (Utils.isDestroyed(view)) return;
                        view.retryLoadPage(num + 1);
                    }
                }, 500);
            } else {
                postLayoutDelayed();
            }
        } else {
            updateHolders();
            PointF d = new PointF(0,0);
            pageTurner.setCurrentPoint(pageTurner.getCurrentX() + d.x, d.y);
            pageTurner.setDirection(turnDirection);
            pageTurner.setDownPoint(d.x, d.y);
            int startY1 = (int) downX;
            int end = contentHeight;
            float f = (progress / 100);
            int maxTime = autoScrollMaxTime;
            // 按速度和剩余距离计算滚动时长
            int duration = (int) ((maxTime - (maxTime - autoScrollMinTime) * f)
                    * ((float) (end - startY1) / end) * 1000.0F);
            int dy = end - startY1;
            scroller2.startScroll(0, startY1, 0, dy, duration);
            postInvalidate();
        }
    }

    public void updatePages(boolean r) {
        this.noteHelper.update(r);
    }

    public String getFirstParagraphText() {
        if (pageBitmaps == null)
            return "";

        // Slot 2 is the current page. A page without paragraphs, or any failure reading it, gives
        // "".
        PageBitmap pb = pageBitmaps.peek(2);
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

    public void rebuildPages() {
        int theme = SettingContent.getInstance().pageTurnMode;
        // Mode 0 invalidates every cached page. Other modes invalidate only the current page, and
        // only when it has content.
        if (theme == 0) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap pageBitmap = pageBitmaps.peek(i);
                if (pageBitmap != null)
                    pageBitmap.invalidateContent();
            }
        } else {
            PageBitmap pageBitmap = pageBitmaps.peek(2);
            if (pageBitmap != null && pageBitmap.getContent() != null) {
                pageBitmap.invalidateContent();
            }
        }
        markPagesDirty(true);
    }

    public boolean isReadyToTurn() {
        boolean flag = drawing;
        if (!flag) return false;

        // True only while drawing and invalidPage are both set.
        return invalidPage && drawing;
    }

    public void checkNextPageReady() {
        PageBitmap nextPage = pageBitmaps.peek(3);
        if (nextPage != null && nextPage.ready) {
            postLayoutDelayed();
        }
    }

    public String getChapterSummary() {
        if (pageBitmaps == null)
            return "";
        // PAGE_WINDOW_SIZE - 1 is 2, the current page slot.
        PageBitmap pb = pageBitmaps.peek(PAGE_WINDOW_SIZE - 1);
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
                    // Title paragraphs and paragraphs with an empty first line are skipped; the
                    // first remaining line is the summary.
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

    public final boolean hitTestPage(float x, float y, int readID) {
        boolean result = false;
        if (pageBitmaps == null)
            return false;
        x -= PageTurnHelper.getPageRect().left;
        if (settings.pageTurnMode == 1) {
            PageBitmap pageBitmap = pageBitmaps.peek(2);
            if (pageBitmap != null)
                result = pageBitmap.hitTest(x, y, readID);
        } else {
            // This maps a view y to a content y through scrollOffset; the sign of the y term flips
            // when scrollOffset is zero or negative.
            float globalY = this.scrollOffset <= 0.f ? this.scrollOffset - y + this.getPaddingTop() : this.scrollOffset + y - this.getPaddingTop();
            TextDraw.PageInfo pInf = this.getPageInfo(globalY, false);
            PageBitmap pageBitmap = pageBitmaps.get(pInf.pageIndex);
            if (pInf.pageIndex <= pageBitmaps.size()) {
                if (pageBitmap != null) {
                    // An empty page that is not the first falls back to the page before it, so a
                    // tap still hits text.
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

    public void startPagingTask() {
        // Any pending run is removed before posting, so at most one refreshTask is queued and it
        // runs after 1 s.
        removeCallbackSafe(refreshTask);
        updateViewVisibility(false, false);
        postDelayed(refreshTask, 1000L);
    }

    /**
     * 自动滑动
     */
    public boolean stopScrollIfDone()
    {
        // Only pageTurnMode 1 ends the animation here; the result tells whether it is still
        // running.
        if (settings.pageTurnMode == 1) {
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
        // An empty page reports the offset of the last line on the previous page. Any failure
        // there yields 0 instead of an exception.
        if (pb.getParagraphs().size() == 0) {
            try {
                PageBitmap pb2 = this.pageBitmaps.get(pos - 1);
                TXTParagraph para = (TXTParagraph) pb2.getParagraphs().getLast();
                return para.getLineOffset(para.getLineCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            PageBitmap.ParaInfo paraInfo = pb.getParaInfo(pInf.offset, this.settings.getLineSpace(), this.fontSize + bottomInset);
            TXTParagraph para = (TXTParagraph) pb.getParagraphs().get(paraInfo.paragraphIndex);
            return para.getLineOffset(paraInfo.lineIndex);
        }
    }

    public boolean isReady() {
        return checkReady();
    }

    public final void resetTurnState() {
        applyPageState(false);
        restartPaging();
    }

    public void startPeriodicRefresh() {
        FrameConst.postDelayed(this, new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself after each run, so once started it repeats every 500
                // ms.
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
        // In pageTurnMode 0 there is no slot window of whole pages, so this always declines.
        if (SettingContent.getInstance().pageTurnMode == 0) return false;
        PageBitmap ensPage = pageBitmaps.peek(2);
        if (ensPage == null) {
            return false;
        }
        BookChapterInfo ensChapter = ensPage.getChapterInfo();
        if (ensChapter == null) {
            return false;
        }
        if (turnForward) {
            PageBitmap firstPage = pageBitmaps.peek(3);
            BookChapterInfo chapter = firstPage == null ? null : firstPage.getChapterInfo();
            if (firstPage != null && chapter != null && firstPage.ready) {
                // The neighbour page must be ready and its chapter index exactly one after the
                // current one; otherwise nothing turns and false is returned.
                if (chapter.chapterIndex == ensChapter.chapterIndex + 1) {
                    turnToNextPage(true);
                    return true;
                }
            }
        } else
        {
            PageBitmap firstPage = pageBitmaps.peek(1);
            BookChapterInfo chapter = firstPage == null ? null : firstPage.getChapterInfo();
            if (firstPage != null && chapter != null && firstPage.ready) {
                // Turning back likewise needs the ready previous page to be in the chapter just
                // before the current one.
                if (chapter.chapterIndex == ensChapter.chapterIndex - 1) {
                    turnToPreviousPage();
                    return true;
                }
            }
        }
        return false;
    }

    public int getPageLength() {
        if(pageBitmaps == null)return 0;
        int l = 0;
        try{
            // Any failure, including a missing current page, yields 0.
            l = pageBitmaps.peek(2).getCharCount(1);
        }catch(Exception e){
        }
        return l;
    }

    public boolean canShowNote() {
        return this.isIdle()&&BookNoteHelper.getCurrentNote() != null;
    }

    public final void resetPaging() {
        this.refreshPages2();
        this.applyPageState(false);
        this.postRefresh();
    }

    /**
     * The three holder objects are reused, never recreated. Going forward, the old first holder
     * moves to the end and takes pb as the new next page. Going backward, the old last holder
     * moves to the front and takes pb as the new previous page.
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
        toRecycle.setPageBitmap(pb);
    }

    public final boolean handleBrightnessTouch(MotionEvent event) {
        // Brightness gestures apply only to a tap begun at the top edge, with firstIndex not above
        // contentOffset, and never in pageTurnMode 0.
        if (!this.isTopEdgeTap || this.firstIndex > this.contentOffset || this.settings.pageTurnMode == 0)
            return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (!this.isBrightnessChanging && this.settings.pageTurnMode == 0) {
                    return this.handleDefaultTouch(event);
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
                // A move counts only once it passes firstIndex / 8 pixels from the down point.
                // Each step changes brightness by 50, kept within 20 to 255.
                if (event.getX() < downPoint3.x - (this.firstIndex / 8)) {
                    bright -= 50;
                    if (bright < 20) {
                        bright = 20;
                    }
                } else if (event.getX() > downPoint3.x + (this.firstIndex / 8)) {
                    bright += 50;
                    if (bright > 255) {
                        bright = 255;
                    }
                } else {
                    return true;
                }
                settings.setBrightness(bright);
                WindowManager.LayoutParams localLayoutParams = ((Activity) this.context)
                        .getWindow().getAttributes();
                // Window brightness is a fraction from 0 to 1, so 120 becomes about 0.47. The cast
                // needs the context to be an Activity.
                localLayoutParams.screenBrightness = (bright / 255.0f);
                ((Activity) this.context).getWindow().setAttributes(localLayoutParams);
                // Later moves are ignored while this flag stays set, so one gesture changes
                // brightness by at most one step until the flag is cleared.
                this.isBrightnessChanging = true;
                if (this.handler != null)
                    handler.sendMessage(handler.obtainMessage(
                            100011, event));
                return true;
            default:
                return true;
        }
    }

    public float getTotalHeight() {
        // This is the line height passed to getParaInfo when locating a paragraph and line.
        return fontSize + bottomInset;
    }
}
