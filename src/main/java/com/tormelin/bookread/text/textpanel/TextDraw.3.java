package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import com.tormelin.BookNoteHelper;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.readfile.BookBriefInfoParagraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.data.ObjectPool;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frame.FrameConst;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.TypefaceHelper;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reading view that shows book pages held in a five-slot CircularArray. In readMode 0 the pages
 * are stacked vertically and scrolled. In any other mode slot 2 is the page on screen, with two
 * neighbours kept on each side.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    public static int defaultTouchMode;
    public final static boolean DEBUG = false;
    public static final int MAX_CACHED_PAGES = 5;
    public static final int TURN_PREVIOUS = 1;
    public static final int TURN_NEXT = 2;
    public NoteProcessHelper noteHelper;
    public Scroller scroller;
    public long lastScrollTime;
    public int touchSlop;
    public float downScrollOffset;
    public int scrollState;
    public ObjectPool<PagebitmapAttachView> viewPool;
    public PageTurnner pageTurner;
    public ViewGroup parentView;
    public Rect clipRect;
    public SettingContent settings;
    public boolean cancelPending;
    public PageBitmapHolder.PageBitmapCallBack pageCallBack;
    public boolean hasMoved;
    public boolean menuShowing;
    public Paint bitmapPaint;
    public boolean suspended;
    public float fontSize;
    public int bottomInset;
    public boolean skipAnimation;
    public int currentIndex;
    public int turnDirection;
    public boolean isDirty;
    public GestureDetector gestureDetector;
    public ReentrantLock drawLock = new ReentrantLock();
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float baseOffset = 0.0F;
    public float scrollOffset = 0.0F;
    public int contentHeight = -1;
    public Handler handler = null;
    public int lastPageIndex = -1;
    /**
     * The capacity of 5 must stay equal to MAX_CACHED_PAGES, because the layout, shift and sample
     * loops hard-code slots 0 to 4 and the count 5.
     */
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean headReached = false;
    public boolean tailReached = false;
    public PagingRunnable pagingTask = new PagingRunnable();
    public boolean isAnimating = false;
    public volatile boolean loading = false;
    public boolean isLocked = false;
    public int pageScrollTarget = 0;
    public boolean animating = false;
    public boolean panelShown = false;
    public boolean secondaryPanelShown = false;
    public boolean noteStarted = false;
    public boolean scrolling = false;
    public BookExcursionStateList excursionStates = new BookExcursionStateList();
    public boolean autoScroll = false;
    public PointF downPoint3 = new PointF();
    public int slideDirection = 0;
    public boolean invalidPage = false;
    public boolean dialogShowing = false;
    public int scrollDistance = 0;
    public long lastDrawTime = 0L;
    public int touchMode = TextDraw.defaultTouchMode;
    public int viewWidth = -1;
    public int viewHeight = -1;
    public boolean isNoteActive;
    public int touchStartX;
    public int touchStartY;
    public boolean isBlocked;
    public MyHandler messageHandler;
    public PointF downPoint2;
    public NoteProcessHelper.InterfaceForNote noteCallback;
    public BitmapHolder[] holders;

    public static class PageInfo {
        // 当前位置所在的页下标
        public int pageIndex = 0;
        // 在该页内的偏移
        public float offset = 0.0F;
    }

    /**
     * Order matters here. The guide, the menu and the dialog each consume the tap only to dismiss
     * themselves. Next, a tap on text starts note selection. Open panels are then closed, and the
     * tap is consumed. Only after that is the tap treated as a menu or page-turn tap.
     */
    public final boolean handleSingleTap(MotionEvent event) {
        if (isGuideShowing()) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }
        if (menuShowing) {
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
        // Note selection starts only when nothing is scrolling, loading or animating, and it is
        // skipped when a pending cancel follows a move.
        if (!scrolling && !this.loading && !animating && (!cancelPending || !this.hasMoved)) {
            BookChapterInfo info = getCurrentChapter();
            if ((info == null ? null : info.getNoteList()) != null) {
                String s = getTextAt(event.getX(), event.getY());
                if (s != null && !s.equals("")) {
                    float y = event.getY();
                    // The y value is clamped into the text area. With paddingTop 20 and
                    // contentHeight 1000, a tap at 1500 becomes 1020.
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
                    // The clamped y is sent as a boxed Float.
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
        if (panelShown) {
            closePanel();
            return true;
        }
        if (secondaryPanelShown) {
            closeSecondaryPanel();
            return true;
        }
        if (handleAttachedTouch(event)) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        boolean inMenuArea = isMenuArea(event);
        boolean turned = false;
        // A menu-area tap counts only when there was no drag, and it clears the turn flags before
        // opening the menu.
        if (inMenuArea && !this.hasMoved) {
            animating = false;
            this.hasMoved = false;
            cancelPending = false;
            // When invalidPage is set, the event itself is forwarded so the receiver keeps the tap
            // position.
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
                excursionStates.c();
                if (settings.isTurnAnimationEnabled()) {
                    if (handleTurnTouch(x, y, event.getAction())) {
                        startTurn();
                    }
                    int direction = pageTurner.getTurnDirection();
                    turnDirection = direction;
                    if (direction == 1) {
                        turned = turnToPreviousPage(true);
                    } else if (direction == 2) {
                        turned = turnToNextPage(true);
                    } else if (direction == 65 || direction == 66) {
                        turned = true;
                    }
                    if (turned && !skipAnimation) {
                        animating = true;
                        // The posted runnable holds the view weakly, so a queued turn does nothing
                        // once the view is gone.
                        final WeakReference<TextDraw> reference = new WeakReference<>(this);
                        FrameConst.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                TextDraw draw = reference.get();
                                if (draw == null) {
                                    return;
                                }
                                TextDraw.runPageTurn(draw);
                            }
                        });
                    }
                } else {
                    // Without animation, the direction comes from the tap x against the down point
                    // and the previous direction, and it is stored for the next tap.
                    int direction = computeTurnDirection(x, downPoint3.x, slideDirection);
                    slideDirection = direction;
                    if (direction != 1) {
                        if (direction == 2) {
                            turnToNextPage(true);
                        }
                    } else {
                        turnToPreviousPage(true);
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

    public final void attachPageView(PageBitmap bitmap) {
        // Views are taken from the pool only for a page without one. The view starts INVISIBLE
        // until the visibility rule shows it.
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
     * Returns the start of the line after the one at scrollOffset. If that line ends its
     * paragraph, it falls back to the next paragraph, then to the first line of the next page. It
     * returns 0 when none is found.
     */
    public int getNextLineOffset() {
        CircularArray<PageBitmap> pages = this.pageBitmaps;
        if (pages != null && pages.size() != 0) {
            PageInfo info = locatePage(scrollOffset, false);
            int index = info.pageIndex;
            if (index >= 0 && index < this.pageBitmaps.size()) {
                try {
                    // An empty page uses the last line of the page before it. On the first page,
                    // index - 1 fails and the catch returns 0.
                    if (this.pageBitmaps.get(index).getParagraphs().size() == 0) {
                        CircularArray<PageBitmap> previousPages = this.pageBitmaps;
                        index--;
                        TXTParagraph last = previousPages.get(index).getParagraphs().getLast();
                        return last.getLineStart(last.getLineCount() - 1);
                    }
                } catch (Exception e) {
                    return 0;
                }
                // fontSize + bottomInset is used as the line height, matching computePageOffset
                // and computeContentOffset.
                PageBitmap.ParaInfo paraInfo = this.pageBitmaps.get(index).findParaInfo(info.offset, settings.getLineSpacing(), fontSize + bottomInset);
                TXTParagraph paragraph = this.pageBitmaps.get(index).getParagraphs().get(paraInfo.paragraphIndex);
                if (paraInfo.lineIndex + 1 < paragraph.getLineCount()) {
                    return paragraph.getLineStart(paraInfo.lineIndex + 1);
                }
                if (paraInfo.paragraphIndex + 1 < this.pageBitmaps.get(index).getParagraphs().size()) {
                    return this.pageBitmaps.get(index).getParagraphs().get(paraInfo.paragraphIndex + 1).getLineStart(0);
                }
                index++;
                if (index < this.pageBitmaps.size()) {
                    PageBitmap bitmap = this.pageBitmaps.get(index);
                    if (bitmap != null) {
                        LinkedList<TXTParagraph> list = bitmap.getParagraphs();
                        if (list != null && list.size() > 0) {
                            TXTParagraph first = list.get(0);
                            if (first != null) {
                                return first.getLineStart(0);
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

    public final boolean handleSingleTapByRegion(MotionEvent event) {
        float screenHeight = viewHeight;
        // A viewHeight still at -1 means the view is not yet measured, so the screen height is
        // used instead.
        if (screenHeight == -1.0F) {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        if (isGuideShowing()) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessage(-8);
            }
            return true;
        }
        if (menuShowing) {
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
        if (!scrolling && !this.loading && !animating) {
            BookChapterInfo info = getCurrentChapter();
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
        // Unlike handleSingleTap, closing a panel here does not consume the tap. The same tap goes
        // on to turn the page or open the menu.
        if (panelShown) {
            closePanel();
        }
        if (secondaryPanelShown) {
            closeSecondaryPanel();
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
            excursionStates.c();
            // When tapAlwaysNext is set, the top third also turns forward.
            if (y < third && !settings.tapAlwaysNext) {
                try {
                    turnToPreviousPage(true);
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                turnToNextPage(true);
            }
        }
        return true;
    }

    /**
     * Layout must run on the main thread, so calls from other threads are posted.
     */
    public final void relayoutPages(final boolean skipLayoutParams) {
        if (com.tormelin.mainutil.tutil.Utils.isMainThread()) {
            layoutPagesNow(skipLayoutParams);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    TextDraw.runLayoutPages(TextDraw.this, skipLayoutParams);
                }
            });
        }
    }

    public final void updateClipRect() {
        // The rect is built only once the size is known. Until then the previous clipRect is kept.
        // It covers the bottom strip, from the banner and bottom padding down to the view bottom.
        if (viewWidth > 0 && viewHeight > 0) {
            clipRect = new Rect(0, viewHeight - StateBannerHelper.getBannerHeight() - TypesetConfig.bottomPadding, viewWidth, viewHeight);
        }
    }

    /**
     * Any Throwable, including Errors, becomes 0.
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
        int mode = settings.readMode;
        String s = null;
        if (mode == 0) {
            // In scroll mode pages are read by logical order. Otherwise the five physical slots
            // are read. The break only leaves the paragraph loop, so a later page with a match
            // replaces s. The result therefore comes from the last page that has a qualifying
            // paragraph. The method returns null when no paragraph has text.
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
            for (int i = 0; i <= 4; i++) {
                PageBitmap bitmap = pageBitmaps.getSlot(i);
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
                    PageBitmap bitmap = pageBitmaps.getSlot(i);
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

    public final void layoutPagesNow(boolean skipLayoutParams) {
        if (SettingContent.getInstance().readMode == 0) {
            // Pages are chained from scrollOffset plus topPadding, and each top is the previous
            // top plus the previous height. With scrollOffset -300, topPadding 20 and heights of
            // 1000, the tops are -280, 720 and 1720.
            float top = scrollOffset + TypesetConfig.topPadding;
            for (int i = 0; i < 5; i++) {
                PageBitmap bitmap = pageBitmaps.get(i);
                if (bitmap != null) {
                    bitmap.setTop(top);
                    float height = bitmap.height;
                    // When skipLayoutParams is set, only the stored tops and in-view flags are
                    // updated. The attached views keep their old margins.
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
                    // A page is in view when it overlaps 0 to contentHeight. With contentHeight
                    // 1500, the page at 1720 is out of view, and a page that ends exactly at 0 is
                    // out of view too.
                    bitmap.setInView(!(top >= contentHeight) && !(top + height <= 0.0F));
                    top += height;
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                PageBitmap bitmap = pageBitmaps.getSlot(i);
                if (bitmap != null) {
                    View view = bitmap.attachView;
                    if (view != null) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            params.topMargin = 0;
                            // Slot i is placed (i - 2) widths across, so slot 2 sits on screen.
                            // With a width of 1080, slot 0 is at -2160 and slot 4 is at +2160,
                            // plus the content rect's left edge.
                            params.leftMargin = (i - 2) * getWidth() + PageTurnHelper.getContentRect().left;
                            bitmap.attachView.setLayoutParams(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * forcePost defers the shift until after the current main-thread work, even when already on
     * the main thread.
     */
    public void requestShiftToPreviousPage(boolean forcePost) {
        if (com.tormelin.mainutil.tutil.Utils.isMainThread() && !forcePost) {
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

    public long computePageOffset() {
        CircularArray<PageBitmap> pages = this.pageBitmaps;
        if (pages != null && pages.size() != 0) {
            PageInfo pageInfo = locatePage(scrollOffset, false);
            int j = pageInfo.pageIndex;
            PageBitmap p = this.pageBitmaps.get(j);
            if (pageInfo.pageIndex <= this.pageBitmaps.size() && p != null) {
                PageBitmap.ParaInfo paraInfo = this.pageBitmaps.get(j).findParaInfo(pageInfo.offset, settings.getLineSpacing(), fontSize + bottomInset);
                TXTParagraph textParagraph = this.pageBitmaps.get(j).getParagraphs().get(paraInfo.paragraphIndex);
                // An unsplittable paragraph is reported by its begin location, whatever line the
                // offset falls on.
                if (textParagraph.isUnsplittable()) {
                    return textParagraph.getBeginLocation();
                }
                // An empty page reports the end of the previous page's last paragraph.
                if (this.pageBitmaps.get(j).getParagraphs().size() == 0) {
                    CircularArray<PageBitmap> previousPages = this.pageBitmaps;
                    j--;
                    return previousPages.get(j).getParagraphs().getLast().getEndLocation();
                }
                return this.pageBitmaps.get(j).getParagraphLocation(paraInfo.paragraphIndex);
            }
        }
        return 0L;
    }

    public boolean isLoading() {
        return loading;
    }

    // 移除第一个PageBitmap，并把它的高度计入滚动偏移
    public final void releaseFirstBitmap() {
        // The removed page's height is added to scrollOffset so the pages left behind keep their
        // on-screen tops, which start from scrollOffset. For example, removing a page of height
        // 1000 at scrollOffset -1200 leaves -200. pageScrollTarget moves by the same amount,
        // truncated to an int.
        PageBitmap p = pageBitmaps.removeFirst();
        if (p != null) {
            float height = p.height;
            scrollOffset += height;
            pageScrollTarget = (int) (pageScrollTarget + height);
            releaseBitmap(p);
        }
    }

    public final void updateBitmapVisibility(PageBitmap p) {
        boolean showPic;
        // This is the same visibility rule as refreshPageVisibility. An invalid page is hidden.
        // Scroll mode without overlay shows pages. Every other case shows pages only in readMode 1
        // when not animating and with no pending cancel.
        if (!invalidPage) {
            int mode = SettingContent.getInstance().readMode;
            showPic = true;
            boolean horizontalShow = mode == 1 && !animating && !cancelPending;
            if (SettingContent.getInstance().readMode != 0 || isOverlayMode()) {
                showPic = horizontalShow;
            }
        } else {
            showPic = false;
        }
        p.attachView.setVisibility(showPic ? View.VISIBLE : View.INVISIBLE);
    }

    public void shiftToPreviousPage() {
        CircularArray<PageBitmap> pages = this.pageBitmaps;
        // Slot 4 is emptied before its page is released, so the array never holds a released page.
        // Slots then move right by one and slot 0 is left empty for the page before.
        PageBitmap bitmap = pages.getSlot(4);
        this.pageBitmaps.setSlot(null, 4);
        if (bitmap != null) {
            releaseBitmap(bitmap);
        }
        for (int i = 4; i > 0; i--) {
            PageBitmap previous = this.pageBitmaps.getSlot(i - 1);
            this.pageBitmaps.setSlot(previous, i);
        }
        this.pageBitmaps.setSlot(null, 0);
        // The page is prepared backward from slot 1, the leftmost filled slot. The listener is
        // told TURN_PREVIOUS (1).
        preparePage(false, this.pageBitmaps.getSlot(1));
        relayoutPages(false);
        notifyPageChanged(1);
    }

    // 计算当前正文实际位置
    public float computeContentOffset() {
        try {
            CircularArray<PageBitmap> pages = this.pageBitmaps;
            if (pages != null && pages.size() != 0) {
                // The probe point lies one line height plus 1 pixel below the top. The loop stops
                // at the first page whose running bottom (i + pageHeight) passes that point. At
                // that stop, i holds the total height of the pages before it.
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
                // A full-page head paragraph has no lines to snap to, so its page's on-screen top
                // is used as the offset.
                if (p.getHeadParagraph() != null && p.getHeadParagraph().isFullPage()) {
                    offset = i + this.scrollOffset;
                } else {
                    if (p.isLineCut((this.scrollOffset - this.bottomInset + i) * -1.0F, settings.getLineSpacing(), this.fontSize + this.bottomInset)) {
                        height -= settings.getLineSpacing();
                    }
                    float lineTop = (height + i) * -1.0F;
                    offset = p.findLineBottom(lineTop, settings.getLineSpacing(), this.fontSize + this.bottomInset, this.fontSize) + i + this.scrollOffset;
                    // A small bottomInset is padded up to 4 pixels, with 2 more for large fonts.
                    // For example, bottomInset 1 and fontSize 60 add 3 + 2 = 5.
                    if (this.bottomInset <= 3) {
                        offset += (float) (4 - this.bottomInset);
                        if (this.fontSize >= 50.0F) {
                            offset += 2.0F;
                        }
                    }
                    // A result less than three quarters of a line, for example under 30 with
                    // fontSize 40, is treated as the line above instead.
                    if (offset < this.fontSize * 3.0F / 4.0F) {
                        float previousLineTop = (height - settings.getLineSpacing() + i) * -1.0F;
                        i += p.findLineBottom(previousLineTop, settings.getLineSpacing(), this.fontSize + this.bottomInset, this.fontSize);
                        offset = i + this.scrollOffset;
                    }
                }
                // A negative result is replaced by fontSize. The method returns -1 when there are
                // no pages, no page at the probe, or an exception is thrown.
                return offset < 0.0F ? this.fontSize : offset;
            }
            return -1.0F;
        } catch (Exception e) {
            e.getMessage();
            return -1.0F;
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public final void releaseLastBitmap() {
        PageBitmap bitmap = pageBitmaps.removeLast();
        if (bitmap != null) {
            releaseBitmap(bitmap);
        }
    }

    public void updateHolders(boolean z) {
        if (pageBitmaps == null) {
            return;
        }
        try {
            // Holders are updated in the order 1, 2, 0. The first Throwable is reported and ends
            // the call, so the remaining holders are skipped.
            holders[1].update(z);
            holders[2].update(z);
            holders[0].update(z);
        } catch (Throwable e) {
            AnalyticsSa.reportException(e);
        }
    }

    public void requestShiftToNextPage(boolean forcePost) {
        if (com.tormelin.mainutil.tutil.Utils.isMainThread() && !forcePost) {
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

    public long findNoteLocation(float f, float f1, float f2, float f3) {
        return noteHelper.findLocation(f, f1, f2, f3);
    }

    /**
     * True only in the default touch mode with readMode 1 and turn animation on.
     */
    public boolean isTapTurnMode() {
        if (touchMode == defaultTouchMode) {
            SettingContent settings = this.settings;
            if (settings.readMode == 1 && settings.isTurnAnimationEnabled()) {
                return true;
            }
        }
        return false;
    }

    public final void recycleBitmap(PageBitmap p) {
        if (p == null) {
            return;
        }
        // The page's link to its view is dropped before the view is reset. The view is removed
        // from its parent before going back to the pool, because adding a view that still has a
        // parent throws. The callback runs last, after the page is recycled.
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

    public void shiftToNextPage() {
        // This mirrors shiftToPreviousPage. Slot 0 is dropped, the slots move left, and slot 4 is
        // left empty. headReached is cleared only when a page was actually dropped.
        PageBitmap bitmap = this.pageBitmaps.getSlot(0);
        this.pageBitmaps.setSlot(null, 0);
        if (bitmap != null) {
            headReached = false;
            releaseBitmap(bitmap);
        }
        for (int i = 0; i < 4; i++) {
            PageBitmap next = this.pageBitmaps.getSlot(i + 1);
            this.pageBitmaps.setSlot(next, i);
        }
        this.pageBitmaps.setSlot(null, 4);
        // The page is prepared forward from slot 3, the rightmost filled slot. The listener is
        // told TURN_NEXT (2).
        preparePage(true, this.pageBitmaps.getSlot(3));
        relayoutPages(false);
        notifyPageChanged(2);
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
            fillPageInfo(pageInfo, scrollOffset);
            PageBitmap bitmap = pageBitmaps.get(pageInfo.pageIndex);
            if (bitmap == null) {
                return false;
            }
            BookChapterInfo chapter = bitmap.chapter;
            if (chapter == null) {
                return false;
            }
            // A horizontal-mode page with no content always counts as matching.
            if (SettingContent.getInstance().readMode == 1 && !bitmap.hasContent()) {
                return true;
            }
            if (bitmap.containsParagraph(BookBriefInfoParagraph.class)) {
                return true;
            }
            // A start location of 0 or below gives false, even inside note mode.
            long start = bitmap.getStartLocation();
            if (start > 0L) {
                // The note counts as at or after this page when its chapter index is greater than
                // the page's chapter, or when it is in the same chapter and begins at or after the
                // page start. A note in an earlier chapter gives false.
                return !((info.chapterIndex != chapter.chapterIndex || note.getNoteBeginLocation() < start) && info.chapterIndex <= chapter.chapterIndex);
            }
        }
        return false;
    }

    public final void refreshPageVisibility() {
        if (pageBitmaps == null) {
            return;
        }
        boolean visible;
        if (!invalidPage) {
            int mode = SettingContent.getInstance().readMode;
            visible = true;
            boolean horizontalVisible = mode == 1 && !animating && !cancelPending;
            if (SettingContent.getInstance().readMode != 0 || isOverlayMode()) {
                visible = horizontalVisible;
            }
        } else {
            visible = false;
        }
        setPagesVisible(visible, false);
    }

    public void applyPaintStyle() {
        textPaint.setTextSize(fontSize);
        textPaint.setSubpixelText(true);
        textPaint.setStrokeWidth(1.0F);
        textPaint.setColor(settings.getTextColor());
        textPaint.setTypeface(TypefaceHelper.getTypeface(settings.getTypefaceName()));
    }

    public void clearNoteSelection() {
        BookNoteHelper.setNote(null, null);
    }

    public float getNoteSelectionEnd() {
        return noteHelper.getSelectionEnd();
    }
}
