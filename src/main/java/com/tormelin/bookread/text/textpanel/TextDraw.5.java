package com.tormelin.bookread.text.textpanel;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;

import androidx.annotation.MainThread;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.bookplayer.PlayData;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.PageTurnner;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frame.FrameConst;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.SettingContent;
import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

    public static final String TAG = "TextDraw";

    public static int DIRECTION_FORWARD = 1;
    public static final boolean DEBUG = false;
    public static final int STATE_ACTIVE = 1;

    public long animStartTime;
    public int touchRange;
    public float progress;
    public PageSwitchListener pageSwitchListener;
    public PageTurnner pageTurner;
    public BitmapHolder currentHolder;
    public BitmapHolder nextHolder;
    // ==========UI============
    public Rect clipRect;
    public SettingContent settings;
    public boolean cancelPending;
    public PageInvalidate invalidateListener;
    public Paint paint;
    public float fontSize;
    public int turnBottomInset;
    public int bottomInset;
    public int contentHeight;
    public JumpState jumpState;

    // =========缓存===============
    public ReentrantLock drawLock = new ReentrantLock();
    public float baseOffset = 0.0F;           // 基准偏移（排版完成时的位置）
    public float scrollOffset = 0.0F;         // 滚动偏移（累积的滚动量）
    public float[] pageOffsets = new float[2];
    public int contentOffset = -1;
    public int currentIndex = -1;
    public Handler handler = null;
    public int firstIndex = -1;
    public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    public boolean hasMoved = false;
    public String pendingTag = null;// 导航锚点
    public boolean isAnimating = false;
    public volatile boolean isDirty = false;
    public boolean isLocked = false;
    public int pageScrollTarget = 0;
    public boolean animating = false;
    public boolean edgeReached = false;
    public BookExcursionStateList excursionStates = new BookExcursionStateList();
    public boolean isBlocked = false;
    public boolean isFirstLayout = true;
    public int lineCount = 0;
    public int viewWidth = -1;
    public int viewHeight = -1;
    public boolean enableTouch;
    public boolean isAutoScroll;
    public MyHandler messageHandler;
    public Point movePoint;
    public PointF downPoint;
    public NoteProcessHelper.InterfaceForNote noteListener;
    public final Runnable refreshTask;
    public BitmapHolder[] holders;

    public static class PageInfo {
        public int pageIndex = 0;
        public float offset = 0.0F;
    }

    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        TextDrawBackgroundManager.getInstance().setSize(viewWidth, viewHeight);
        // A failure in the page turner's resize is only printed, so the size-dependent reset below
        // still runs.
        try {
            PageTurnner turner = pageTurner;
            if (turner != null) {
                turner.setSize(width, height);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // In left-right mode the holders are dropped and the pages reset if ready. In other modes
        // clipRect is cleared so getClipRect rebuilds it for the new size.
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

    public final void computePageInfo(PageInfo info, float offset) {
        // In left-right mode the current page is always slot 2 at offset 0.
        if (SettingContent.getInstance().turnMode == 1) {
            info.pageIndex = 2;
            info.offset = 0.0F;
            return;
        }

        locatePage(info, offset, false);
    }

    public long getCurrentParagraphPosition() {
        if (pageBitmaps == null || pageBitmaps.size() == 0)
            return 0L;

        PageInfo page = getPageInfo(scrollOffset, true);
        int pageIndex = page.pageIndex;

        PageBitmap tmpPage = pageBitmaps.get(pageIndex);
        try {
            // A page with no paragraphs falls back to the last paragraph of the page before it. At
            // index 0 that lookup throws and 0 is returned.
            if (tmpPage.getParagraphs().size() == 0) {
                // 当前页没有段落，取上一页最后一段
                if (pageBitmaps.get(pageIndex - 1).getParagraphs().getLast() == null)
                    return 0L;

                return pageBitmaps.get(pageIndex - 1).getParagraphs().getLast().getBeginPosition();
            }
        } catch (Exception e) {
            return 0L;
        }
        // Paragraphs are located with fontSize + turnBottomInset as the line step.
        return tmpPage.getParagraphPosition(tmpPage.locateParagraph(page.offset, settings.getParagraphSpace(), fontSize + turnBottomInset).paragraphIndex);
    }

    public boolean isPageTurning() {
        return isBlocked;
    }

    public final boolean scrollBy(float offset) {
        if (pageBitmaps != null && pageBitmaps.getFirst() != null && settings.turnMode == 0) {
            // Scrolling moves the whole content only while scrollOffset has not gone above the
            // first page's base offset and canScroll() allows it.
            if (scrollOffset >= -pageBitmaps.getFirst().getBaseOffset() && canScroll()) {
                scrollOffset = clampOffset(scrollOffset - offset);// 整体移动

                // Once the first page's base offset plus the scroll passes the jump threshold, a
                // debounced redraw is requested.
                if (pageBitmaps.getFirst().getBaseOffset() + scrollOffset > jumpState.getThreshold()) {
                    postRedrawPage(false);
                }

                jumpState.setScrollTop((int) (scrollOffset - pageBitmaps.getFirst().getBaseOffset()));

                postInvalidate();
                return true;
            }
            // At the first page scrollTop is clamped to at most 0. Pulling past -threshold
            // schedules a new layout, and anything less only sets the state.
            if (isAtFirstPage()) {
                int scrollTop = (int) (jumpState.getScrollTop() - offset);
                if (scrollTop > 0) {
                    scrollTop = 0;
                }

                jumpState.setScrollTop(scrollTop);

                if (scrollTop <= jumpState.getThreshold() * -1) {// 移动超过数据准备位置，准备重新排版
                    postLayoutDelayed();
                } else {
                    jumpState.setState(-1001);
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
            // Scroll offsets grow more negative going down, and page i spans -sum to -(sum +
            // height). With heights 800 and 800, an offset of -1000 skips page 0 (sum becomes 800)
            // and stops on page 1, whose in-page offset is (-1000 + 800) * -1 = 200.
            if (offset > -(sum + pageHeight)) {// 位置超出了，定位到这一页
                break;
            }
            sum += pageHeight;
        }

        // If the offset lies past every page, the loop ends with i == size. forceBottom clamps to
        // the last page at offset 0; without it, pageIndex is left one past the end.
        if (forceBottom && i == pageBitmaps.size()) {
            i--;
            info.pageIndex = i;
            info.offset = 0.0F;
        } else {
            info.pageIndex = i;
            float pageOffset = (offset + sum) * -1.0F;
            info.offset = pageOffset;
            // Nudges offsets whose fractional part is above 0.99 so a later int cast lands on the
            // next whole pixel. For example, 99.995 becomes 100.005, which truncates to 100
            // instead of 99.
            if (pageOffset - (int) pageOffset + 0.01F > 1.0F) {
                info.offset = pageOffset + 0.01F;
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isEdgeReached() {
        return edgeReached;
    }

    public final void postRedraw() {
        postRedrawPage(false);
    }

    @Override
    public int getPaddingTop() {
        // Left-right pages get no top padding.
        if (settings.turnMode == 1) {
            return 0;
        }
        return TypesetConfig.paddingTop;
    }

    @Override
    public void setPageBitmaps(CircularArray<PageBitmap> pageBitmaps) {
        this.pageBitmaps.copyFrom(pageBitmaps);
    }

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
            return PageBitmap.getStartPosition(pageBitmaps.getAt(2));
        } catch (Exception e) {
            return 0L;
        }
    }

    public boolean isIdle() {
        return !animating && !isAnimating && !cancelPending;
    }

    /**
     * Removing any pending message with the same code before the delayed send collapses a burst of
     * calls into one message 300 ms after the last call. removeCache selects a different code, so
     * both kinds can be pending together.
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

    @Override
    public PageBitmap getCurrentPage(boolean findCenter) {
        if (pageBitmaps == null) {
            return null;
        }

        if (settings.turnMode == 0) {
            // With findCenter, the page under the middle of the view is returned rather than the
            // one at the top.
            PageInfo page = getPageInfo(scrollOffset - (findCenter ? getHeight() / 2 : 0), false);
            return pageBitmaps.get(page.pageIndex);
        }
        return pageBitmaps.getAt(2);
    }

    public int indexOfPage(PageBitmap page) {
        for (int i = 0; i < pageBitmaps.size(); i++) {
            if (pageBitmaps.get(i) == page)
                return i;
        }
        return -1;
    }

    public long getVisibleStartPosition() {
        if (pageBitmaps == null)
            return 0L;
        try {
            // Prefers the furthest filled slot ahead (4, then 3, then 2). Unlike the other
            // position getters, this one returns -1 when nothing is found or a lookup throws.
            PageBitmap temp = pageBitmaps.getAt(4);
            if (null == temp) {
                temp = pageBitmaps.getAt(3);
                if (null == temp) {
                    temp = pageBitmaps.getAt(2);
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

    @Override
    public void addPageBitmap(final PageBitmap old) {
        if (old == null)
            return;
        // Recycling runs on the main thread. From other threads it is posted through a weak
        // reference, so a pending task does not keep the view alive.
        if (Utils.isMainThread()) {
            recycleBitmap(old);
        } else {
            final WeakReference<TextDraw> ref = new WeakReference<>(this);
            FrameConst.post(this, new Runnable() {

                @Override
                public void run() {
                    TextDraw txt = ref.get();
                    if (txt == null)
                        return;
                    TextDraw.recycleBitmapOf(txt, old);
                }
            });
        }
    }

    /**
     * 根据笔记起点位置来判断处于那一段
     */
    public final TXTParagraph findNoteParagraph(PageBitmap page, BookNoteBean vo) {
        if (vo != null && page != null) {
            for (TXTParagraph temPara : page.getParagraphs()) {
                // The note matches a paragraph whose half-open range [begin, end) contains its
                // start.
                if (vo.getNoteBeginLocation() >= temPara.getBeginPosition() && vo.getNoteBeginLocation() < temPara.getEndPosition()) {
                    return temPara;
                }
            }
        }

        return null;
    }

    public float getProgress() {
        try {
            long[] range = new long[2];
            getPositionAndLength(range);
            float position = range[0];
            long length = range[1];
            // When the length is 0 or negative, Integer.MAX_VALUE is used as the divisor so the
            // result is near 0 instead of a division by zero. The result is capped at 1, so
            // position 5000 of length 10000 gives 0.5.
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
        // A null clippedBitmap means loading started over, so any cached pages are discarded
        // first.
        if (clippedBitmap == null && pageBitmaps.size() > 0) {// 已经缓存了一段页面，清空重来
            clearPages();
        }
        if (clippedBitmap != null) {
            if (clippedBitmap.id == 0) {
                addPageBitmap(newBitmap);
                return false;
            }
            if (pageBitmaps.size() == 0) {
                addPageBitmap(newBitmap);
                return false;
            }
            boolean find = false;
            // The page this result continues from must still sit in one of the 5 slots. Otherwise
            // the result is stale and the new page is recycled.
            for (int i = 0; i < 5; i++) {
                PageBitmap bitmap = pageBitmaps.getAt(i);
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
                    // In scroll mode a forward page is accepted only if it continues the current
                    // tail. Anything else is reported and handed straight to recycling.
                    if (pageBitmaps.getLast() != clippedBitmap) {
                        reportTypesetError(clippedBitmap, newBitmap, "UD", fromStart);
                        addPageBitmap(newBitmap);
                        return false;
                    }
                    // The array holds at most 5 pages, so the page at the far end is dropped
                    // before the new one is added.
                    if (oldLen >= 5) {// bitmap池不足，扔掉头部
                        removeFirstPage();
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
                        removeLastPage();
                    }
                    pageBitmaps.addFirst(newBitmap);
                    // A page inserted above pushes all content down by its height. Both offsets
                    // shift by the same amount so the visible text stays where it was on screen.
                    scrollOffset -= newHeight;
                    pageScrollTarget -= newHeight;
                }
            } else {
                pageBitmaps.addLast(newBitmap);
            }

            int len = pageBitmaps.size();
            // pageOffsets[1] is a third of the last page's height, and pageOffsets[0] lies that
            // much beyond the last page's offset. For a last page of height 900, pageOffsets[1] is
            // 300 and pageOffsets[0] is 300 further negative than -getPageOffset(len - 1).
            float newPageOfs = -getPageOffset(len - 1);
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
                // dirty stays true only when every inspected holder is empty. Only then, and only
                // if the continued page was not found, do the holders restart centred on the new
                // page.
                boolean find = false, dirty = true;
                if (fromStart) {
                    // The loop stops at i < 2 so that i + 1 never passes holders[2]. The backward
                    // loop stops at i > 0 for the same reason with i - 1.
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
                listener.onPageSwitch(0);
            }

        } else {// 左右翻页
            // In left-right mode the pages sit in fixed slots 0..4 with slot 2 as the current
            // page. A forward page lands in slot 3 or 4, a backward page in slot 1 or 0, and a
            // fresh start in slot 2.
            int index = -1;
            if (clippedBitmap == null) {
                index = 2;
            } else {
                if (fromStart) {
                    for (int i = 2; i < 4; i++) {
                        PageBitmap tmpPage = pageBitmaps.getAt(i);
                        if (tmpPage == clippedBitmap) {
                            index = i + 1;
                            break;
                        }
                    }
                } else {
                    for (int i = 2; i > 0; i--) {
                        PageBitmap tmpPage = pageBitmaps.getAt(i);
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
            PageBitmap oldPage = pageBitmaps.getAt(index);
            pageBitmaps.setAt(newBitmap, index);
            // The page previously in the target slot is handed to recycling.
            addPageBitmap(oldPage);

            // holders[0..2] mirror slots 1..3, so slots 0 and 4 have no holder.
            if (index < 4 && index > 0) {
                holders[index - 1].setPage(newBitmap);
            }
            PageSwitchListener listener = pageSwitchListener;
            if (listener != null && index == 2) {
                listener.onPageSwitch(0);
            }
        }

        // Page numbers count from the first page of a fresh load, which gets 0. Pages loaded
        // backwards get negative numbers.
        if (clippedBitmap != null) {
            if (fromStart) {
                clippedBitmap.nextPage = newBitmap;
                newBitmap.prevPage = clippedBitmap;

                newBitmap.pageNumber = clippedBitmap.pageNumber + 1;
            } else {
                clippedBitmap.prevPage = newBitmap;
                newBitmap.nextPage = clippedBitmap;

                newBitmap.pageNumber = clippedBitmap.pageNumber - 1;
            }
        } else {
            newBitmap.pageNumber = 0;
        }

        newBitmap.setInvalidate(this);
        bindPage(newBitmap);
        newBitmap.onAttached();

        updatePageState(false);

        onPageAdded(newBitmap);

        // The handler messages and refresh are sent only for the first page placed into an empty
        // array.
        if (isFirst) {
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
        // The target is the negative sum of the heights up to and including the current page,
        // which is the bottom of that page. With heights 800 and 900 and the current page at index
        // 1, the target is -1700. It is applied only if it moves forward.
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

        // Each slot is emptied before its page is recycled, and the offsets and holders are reset
        // afterwards.
        for (int i = 0; i < 5; i++) {
            PageBitmap pageBitmap = pageBitmaps.getAt(i);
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
                holder.clear();
            }
        }

        invalidate();
    }

    public long getCurrentPosition() {
        long[] range = new long[2];
        getPositionAndLength(range);
        return range[0];
    }

    public final Rect getClipRect() {
        if (clipRect == null) {
            initClipRect();
        }
        return clipRect;
    }

    /**
     * 将坐标限制在 [10, touchRange - 10] 之间
     */
    public float clampTouchPosition(float position) {
        // With touchRange 500, positions are kept within [10, 490].
        if (position < 10.0F) {
            position = 10.0F;
        }
        int range = touchRange;
        return position > range - 10.0F ? range - 10.0F : position;
    }

    /**
     * Uses the same coalescing as postRedrawPage, with its own pair of message codes.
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
                if (first == null || first.getScreenTop() + first.height >= 0.0F)
                    break;
                removeFirstPage();
            }
            // 移除位于屏幕底部以下的页面
            while (true) {
                PageBitmap last = pageBitmaps.getLast();
                if (last == null || last.getScreenTop() < getHeight())
                    return;
                removeLastPage();
            }
        }

        for (int i = 0; i < 5; i++) {
            PageBitmap bitmap = pageBitmaps.getAt(i);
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

    public void getPositionAndLength(long[] range) {
        if (settings.turnMode == 1) {
            getPagedPositionAndLength(range);
            return;
        }

        if (pageBitmaps == null || pageBitmaps.size() == 0)
            return;

        PageInfo page = getPageInfo(scrollOffset, false);
        int pageIndex = page.pageIndex;

        if (pageIndex >= 0 && pageIndex < pageBitmaps.size() && pageBitmaps.get(pageIndex) != null) {
            try {
                PageBitmap tmpPage = pageBitmaps.get(pageIndex);
                // An empty page reports the last line of the previous page. Without chapter info
                // the length defaults to 10000, and with no pages range is left unchanged.
                if (tmpPage.getParagraphs().size() == 0) {
                    TXTParagraph last = pageBitmaps.get(pageIndex - 1).getParagraphs().getLast();
                    range[0] = last.getLinePosition(last.getLineCount() - 1);
                } else {
                    PageBitmap.ParaInfo paraInfo = tmpPage.locateParagraph(page.offset, settings.getParagraphSpace(), fontSize + turnBottomInset);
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
                        PageInfo info = getPageInfo(scrollOffset - 1.0F, true);
                        startPage = info.pageIndex;
                        try {
                            PageBitmap.ParaInfo paraInfo = pageBitmaps.get(startPage).locateParagraph(info.offset, settings.getParagraphSpace(), fontSize + turnBottomInset);
                            TXTParagraph paragraph = pageBitmaps.get(startPage).getParagraphs().get(paraInfo.paragraphIndex);
                            // Headers use position -2, so starting at a header lets every later
                            // paragraph pass the position check at 876.
                            position = paragraph.isHeader() ? -2L : paragraph.getBeginPosition();
                            charIndex = paragraph.getLineStartIndex(paraInfo.lineIndex);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        TXTParagraph paragraph = pageBitmaps.getAt(2).getParagraphs().get(0);
                        position = paragraph.isHeader() ? -2L : paragraph.getBeginPosition();
                        charIndex = pageBitmaps.getAt(2).getParagraphs().get(0).getStartIndex();
                        startPage = 0;
                    }
                } else {
                    // Continuing a run resumes at the stored position and char index and clears
                    // data before refilling it.
                    position = data.getPosition();
                    charIndex = data.getCharIndex();
                    data.reset();
                    startPage = 0;
                }
                int endPage;
                if (settings.turnMode == 0) {
                    endPage = pageBitmaps.size();
                } else {
                    // Left-right mode always scans slots 2..4, whatever startPage was set to
                    // above.
                    startPage = 2;
                    endPage = 5;
                }
                long lastPosition = 0L;
                boolean full = false;
                int lastEndLine = 0;
                int total = 0;
                for (int pageIdx = startPage; !full && pageIdx < endPage; pageIdx++) {
                    PageBitmap bitmap = settings.turnMode == 0 ? pageBitmaps.get(pageIdx) : pageBitmaps.getAt(pageIdx);
                    // Collection stops at the first page that is not ready or belongs to a locked
                    // chapter, so the text never jumps over a gap.
                    if (bitmap == null || !bitmap.isReady()) {
                        break;
                    }
                    BookChapterInfo chapterInfo = bitmap.getChapterInfo();
                    if (chapterInfo.isLocked()) {
                        break;
                    }
                    int size = bitmap.getParagraphs().size();
                    for (int paraIdx = 0; !full && paraIdx < size; paraIdx++) {
                        TXTParagraph paragraph = bitmap.getParagraphs().get(paraIdx);
                        // Only paragraphs whose speech state is below 0 are collected.
                        if (paragraph.getSpeechInfo() != null && paragraph.getSpeechInfo().state < 0) {
                            SettingContent settings = this.settings;
                            // 跨页的同一段落，跳过已在上一页读过的首行
                            int skipLines;
                            if (settings.turnMode == 1 && settings.crossPageParagraph && pageIdx != startPage && paraIdx == 0
                                    && lastPosition == paragraph.getBeginPosition()
                                    && (lastEndLine - 1 == paragraph.getStartLine() || lastEndLine == -1)) {
                                skipLines = 1;
                            } else {
                                skipLines = 0;
                            }
                            StringBuffer buffer = paragraph.getText();
                            if ((paragraph.isHeader() ? -2L : paragraph.getBeginPosition()) >= position
                                    && (buffer.indexOf("\u001e") == -1 && paragraph.getLineCount() - paragraph.getStartLine() > skipLines)) {
                                // The last paragraph of each page is remembered for the cross-page
                                // check on the next page.
                                if (paraIdx == size - 1) {
                                    lastPosition = paragraph.getBeginPosition();
                                    lastEndLine = paragraph.getEndLine();
                                }
                                if (charIndex == -1) {
                                    charIndex = paragraph.getLineStartIndex(paragraph.getStartLine() + skipLines);
                                }
                                if (paragraph.getEndLine() == -1 || charIndex < paragraph.getTypeSet(paragraph.getEndLine()).offset) {
                                    int endIndex;
                                    boolean appendNewLine;
                                    // Each batch is capped at 1028 characters. With total 1000 and
                                    // charIndex 40, endIndex becomes 68, then moves to the first
                                    // sentence bound only if that bound lies past charIndex.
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
                                        TypeSet set = paragraph.getTypeSet(paragraph.getEndLine() == -1 ? paragraph.getLineCount() - 1
                                                : paragraph.getEndLine());
                                        if (set == null) {
                                            endIndex = buffer.length();
                                        } else {
                                            endIndex = set.offset;
                                        }
                                    }
                                    // total is advanced before the index check below, so a clamped
                                    // range still counts its original length.
                                    total = endIndex - charIndex + total;
                                    if (charIndex < endIndex) {
                                        // Indices outside the buffer fall back to the whole
                                        // paragraph text.
                                        if (charIndex < 0 || endIndex > buffer.length()) {
                                            endIndex = buffer.length();
                                            charIndex = 0;
                                        }
                                        String text = buffer.substring(charIndex, endIndex);
                                        ProtocolData.WaterMark mark = chapterInfo.waterMark;
                                        // The chapter's word watermark is removed from the text
                                        // before it is queued.
                                        if (mark != null) {
                                            ProtocolData.WordWaterMark wordWaterMark = mark.wordWaterMark;
                                            if (wordWaterMark != null && !StringUtil.isEmpty(wordWaterMark.words)
                                                    && text.contains(chapterInfo.waterMark.wordWaterMark.words)) {
                                                text = text.replace(chapterInfo.waterMark.wordWaterMark.words, "");
                                            }
                                        }
                                        if (appendNewLine) {
                                            text = text + "\n";
                                        }
                                        data.add(paragraph.isHeader() ? -2L : paragraph.getBeginPosition(), paragraph.getEndPosition(),
                                                paragraph.getSpeechInfo().getTag(), text, charIndex, endIndex, chapterInfo);
                                    }
                                    // Resetting to -1 makes the next paragraph start from its own
                                    // start line.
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
}
