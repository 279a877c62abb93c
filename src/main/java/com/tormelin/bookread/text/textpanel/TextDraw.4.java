package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.bookread.text.readfile.BookBriefInfoParagraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.bookread.text.warehouse.PageBitmapHolder;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frameutil.ActivityHelper;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.FontUtils;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.TypefaceHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements
		GestureDetector.OnGestureListener, PageBitmapHolder, PageInvalidate {

	public static int FLIP_NONE;
	public static int DIRECTION_FORWARD = 1;
	public static int DIRECTION_BACKWARD = 2;
	public static int DIRECTION_NONE = 3;
	public static final int INDEX_NONE = -1;
	public NoteProcessHelper noteHelper;
	public Scroller scroller;
	public Scroller scroller2;
	public PageSwitchListener pageSwitchListener;
	public PageTurnner pageTurner;
	public ViewGroup containerView;
	public WaterMarkPaintHelper waterMarkHelper;
	public BitmapHolder fromHolder;
	public Rect pageRect;
	public BitmapHolder toHolder;
	public Rect contentRect;
	public SettingContent settings;
	public boolean cancelPending;
	public PageBitmapHolder.PageBitmapCallBack pageCallBack;
	public boolean isCancelable;
	public boolean isMenuLocked;
	public PageInvalidate invalidateListener;
	public Paint auxPaint;
	public float fontHeight;
	public int lineSpace;
	public boolean flipping;
	public int drawWidth;
	public JumpState jumpState;
	public ReentrantLock lock = new ReentrantLock();
	public final byte[] syncLock = new byte[0];
	public Paint textPaint = new Paint(1);
	public float scrollOffset = 0.0F;
	public int pageHeight = -1;
	public boolean needFullDraw = true;
	public Handler handler = null;
	/**
	 * Holds five page slots. reportTypesetError walks exactly five.
	 */
	public CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
	public boolean isLocked2 = false;
	public String pendingTag = null;
	public PagingRunnable pagingRunnable = new PagingRunnable();
	public boolean isAnimating = false;
	public volatile boolean isLoading = false;
	public boolean animating = false;
	public Context context = null;
	public int currentState = 0;
	public boolean hEShow = false;
	public boolean hEShowSecondary = false;
	public boolean flippingEnabled = true;
	public boolean autoScrolling = false;
	public boolean invalidPage = false;
	public boolean isNoteSelectionOn = false;
	public boolean animating2 = false;
	public boolean layoutPending = false;
	public boolean inputLocked = false;
	public boolean pageLocked = false;
	public boolean isBlocked = false;
	public boolean interrupted = false;
	public boolean isFirstLayout = true;
	public int currentMode = TextDraw.FLIP_NONE;
	public float downX;
	public float downY;
	public Bitmap cacheBitmap;
	public volatile boolean released;
	public boolean exposeEnabled;
	public boolean attached;
	public boolean visibleToUser;
	public MyHandler myHandler;
	public PointF touchPoint;
	public final Runnable refreshRunnable;
	public BitmapHolder[] holders;
	public WeakReference<TextDraw> selfRef;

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

	/**
	 * Returns true when turn mode is 1 and the page has no content, when the page holds a
	 * BookBriefInfoParagraph, or when the page's end location is positive and either chapterCount
	 * exceeds the page's chapter index, or the two are equal and pos has reached the end location.
	 * It returns false when notes can't be shown, when there is no page, or when the page has no
	 * chapter info.
	 */
	public boolean isPageAtChapterEnd(long pos, int chapterCount) {
		if (!canShowNote())
			return false;
		PageInfo info = new PageInfo();
		computePageInfo(info, scrollOffset);

		PageBitmap page = pageBitmaps.h(info.pageIndex);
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

	public boolean turnPageForward() {
		return turnPage(false);
	}

	public void updateMultiCheckHints() {
		if (pageBitmaps == null) {
			return;
		}

		for (int i = 0, j = pageBitmaps.u(); i < j; i++) {
			PageBitmap page = pageBitmaps.p(i);
			if (page != null && page.pageView != null) {
				View img_mulity_check_hint = page.pageView
						.findViewById(com.tormelin.R.id.img_mulity_check_hint);
				if (img_mulity_check_hint != null) {
					// The hint's selected state mirrors a multi-check state of 1.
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

	public boolean isPageListEmpty() {
		boolean result = true;
		if (settings.turnMode != 1 && (pageBitmaps == null || pageBitmaps.u() == 0)) {
			return true;
		}
		// In turn mode 1 the list counts as empty when slot 3 is missing, has no paragraphs, or
		// ends a chapter.
		if (settings.turnMode == 1) {
			PageBitmap pageBitmap = this.pageBitmaps.p(3);
			if (pageBitmap != null && pageBitmap.getParagraphs() != null
					&& pageBitmap.getParagraphs().size() > 0 && !pageBitmap.isChapterEnd) {
				result = false;
			}
			return result;
		}
		return false;
	}

	/**
	 * The guards run in a fixed order: flipping, menu lock on a pull, blocked, then the two hEShow
	 * panels. Each of the first three posts its own negative message code, but only when a handler
	 * is set. Every path returns true, including a swallowed exception, so callers can't tell from
	 * the result whether the page moved.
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
			if (this.settings.hasTurnAnimation()) {
				if (settings.getTurnEffect() == 0) {
					// The animation is started before tryTurnPage. animating is set, and the
					// scroll begins, only when the turn request was accepted.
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
				// flipping is true only while this synchronous turn runs.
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

	public final Rect getContentRect() {
		if (contentRect == null) {
			initRects();
		}
		return contentRect;
	}

	public boolean hasTextAtOffset(float sourceX) {

		if (pageBitmaps == null) {
			return false;
		}

		if (settings.turnMode == 1) {
			PageBitmap mPageBitmap = pageBitmaps.p(2);

			if (mPageBitmap != null) {
				if (sourceX < mPageBitmap.getTop()
						|| sourceX > mPageBitmap.getBottom()) {
					return false;
				}
				return mPageBitmap.hasTextAt(sourceX);
			}
			return false;
		}
		if (pageBitmaps.u() == 0) {
			return false;
		}
		// This converts the touch position to a content offset. With scrollOffset -100, y 50 and
		// top padding 10 it gives -140. With scrollOffset 100 it gives 140.
		if (this.scrollOffset <= 0.0F) {
			sourceX = this.scrollOffset - sourceX + getPaddingTop();
		} else {
			sourceX = this.scrollOffset + sourceX - getPaddingTop();
		}
		PageInfo localPageInfo = getPageInfo(sourceX, false);
		PageBitmap mPageBitmap = this.pageBitmaps
				.h(localPageInfo.pageIndex);
		if ((localPageInfo.pageIndex > this.pageBitmaps.u())
				|| (mPageBitmap == null)) {
			return false;
		}
		// an empty page falls back to the page before it
		if (mPageBitmap.getParagraphs().size() == 0) {
			// On an empty page at index 0 there is no page before it, so the empty page is kept.
			if (localPageInfo.pageIndex != 0) {
				mPageBitmap = this.pageBitmaps
						.h(localPageInfo.pageIndex - 1);
			}
		}

		return mPageBitmap.hasTextAt(localPageInfo.offset);
	}

	public boolean turnPageBackward() throws IOException {
		return tryTurnPage(false);
	}

	public final void handleDrawMessage(Message message) {
		int what = message.what;
		// Codes other than 0 and 1 are ignored. On low-end devices full drawing is turned off
		// before each redraw.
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
		fillPageInfo(info, offset, exact);
		return info;
	}

	public final boolean isNoteTypesetFinished() {
		return noteHelper.ready;
	}

	/**
	 * In turn mode 1 the turn needs a neighbour page with paragraphs. Without one it redraws only
	 * when the current page ends a chapter, and it is refused while animating or loading. In other
	 * modes a non-negative scroll offset posts a redraw instead of turning. The result is true
	 * only once pagingRunnable has been asked to turn by -1.
	 */
	public boolean tryTurnPage(boolean isPull) throws IOException {
		if (pageBitmaps != null && pageBitmaps.u() != 0) {
			if (settings.turnMode == 1) {
				PageBitmap prevPage = this.pageBitmaps.p(1);
				if (prevPage == null || prevPage.getParagraphs() == null
						|| prevPage.getParagraphs().size() <= 0) {
					PageBitmap currentPage = this.pageBitmaps.h(2);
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
			pagingRunnable.turnPage(-1, isPull);
			return true;
		}
		return false;
	}

	public final void requestRedraw() {
		invalidate();
	}

	public final PageInfo getPageInfoAtTouch(float y) {
		float offset;
		// Same conversion as in hasTextAtOffset. With scrollOffset -100, y 50 and top padding 10
		// the offset is -140.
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

	public void updateTextSize() {
		float size = SettingContent.getInstance().getTextSize();
		textPaint.setTextSize(size);
		fontHeight = FontUtils.getFontHeight();
	}

	public final void postRedraw() {
		postInvalidate();
	}

	/**
	 * Sums the heights of the first count pages and stops at the first missing one. A count of
	 * zero or less gives 0.
	 */
	public final float getPagesHeight(int count) {
		float height = 0.0F;
		if (pageBitmaps != null) {
			int size = pageBitmaps.u();
			for (int i = 0; i < count && i < size; i++) {
				PageBitmap bitmap = this.pageBitmaps.h(i);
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

	public void notifyPageChanged() {

		if (!hasPages2()) {
			return;
		}

		holders[1].setDirty(true);
	}

	public final void drawCurrentHolder(Canvas canvas, Rect rect) {
		// Any draw failure is dropped, leaving the canvas as it was.
		try {
			drawHolder(holders[1], canvas, rect);
		} catch (Throwable e) {
		}
	}

	public final int getTotalTopOffset() {
		int top;
		if (settings.turnMode == 1) {
			// Turn mode 1 adds no view padding; the other modes add getPaddingTop().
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
		int x = PageTurnHelper.toDrawX(rect.left);
		if (holder != null) {
			holder.draw(canvas, x, rect.top, textPaint);
		}
	}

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

		return isLocked2;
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
	 * A negative findParagraph result falls back to index 0, and an index past the end is clamped
	 * to the last paragraph. If the page has no paragraphs, the clamped index is -1 and get
	 * throws. getParaInfoSafe turns that into null.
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
			PageBitmap bitmap = this.pageBitmaps.h(info.pageIndex);
			if (info.pageIndex > this.pageBitmaps.u() || bitmap == null || bitmap.getParagraphs() == null) {
				return null;
			}
			// an empty page falls back to the page before it
			if (bitmap.getParagraphs().size() == 0) {
				int pageIndex = info.pageIndex;
				if (pageIndex != 0) {
					pageIndex--;
					bitmap = this.pageBitmaps.h(pageIndex);
				}
			}
			// One line step is fontHeight + lineSpace.
			int found = bitmap.findParagraph(info.offset, settings.getParagraphSpacing(), fontHeight + lineSpace).index;
			if (found >= 0) {
				index = found;
			}
			int paraIndex = index >= bitmap.getParagraphs().size() ? bitmap.getParagraphs().size() - 1 : index;
			paragraph = (TXTParagraph) bitmap.getParagraphs().get(paraIndex);
		} else {
			// In paged mode y is measured from the top padding against the single page at slot 2.
			float pageY = y - getPaddingTop();
			PageBitmap bitmap = this.pageBitmaps.p(2);
			if (bitmap == null) {
				return null;
			}
			int found = bitmap.findParagraph(pageY, settings.getParagraphSpacing(), fontHeight + lineSpace).index;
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
		return new BitmapParaInfo(paragraph.isLoaded(), paragraph.getOffset(), paragraph.getText());
	}

	public boolean isInterrupted() {

		return interrupted;
	}

	/**
	 * The page list and both page JSONs are built on the calling thread. Only serialisation and
	 * tracking run on the executor. Every pooled JSONObject is released back to ObjectPoolCenter
	 * once its string is taken. Any failure is dropped without reporting.
	 */
	public final void reportTypesetError(PageBitmap prevPage, PageBitmap newPage, String orientation, boolean addNext) {
		ArrayList<PageBitmap> list = new ArrayList<>();
		List<PageBitmap> pages = list;
		int mode = SettingContent.getInstance().turnMode;
		int i = 0;
		if (mode == 0) {
			// The loop bound of 5 matches the capacity given to pageBitmaps.
			for (; i < 5; i++) {
				PageBitmap page = pageBitmaps.h(i);
				if (page != null) {
					list.add(page);
				}
			}
		} else {
			for (; i < 5; i++) {
				PageBitmap page = pageBitmaps.p(i);
				if (page != null) {
					list.add(page);
				}
			}
		}
		JSONObject prevJson = buildPageJson(prevPage);
		JSONObject newJson = buildPageJson(newPage);
		ExecutorUtil.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = (JSONObject) ObjectPoolCenter.getInstance(JSONObject.class).create();
					for (int j = 0; j < pages.size(); j++) {
						PageBitmap page = pages.get(j);
						JSON json = TextDraw.buildPageJsonOf(TextDraw.this, page);
						// j counts collected non-null pages, not slots. The key spelling is sent
						// to analytics as is.
						object.put("pagebitmas" + j, json.toJSONString());
						ObjectPoolCenter.getInstance(JSONObject.class).release(json);
					}
					JSON json = newJson;
					object.put("newPage", json == null ? "" : json.toJSONString());
					ObjectPoolCenter.getInstance(JSONObject.class).release(newJson);
					JSON json1 = prevJson;
					object.put("prepage", json1 != null ? json1.toJSONString() : "");
					ObjectPoolCenter.getInstance(JSONObject.class).release(prevJson);
					object.put("orientation", orientation);
					object.put("add_next", Boolean.valueOf(addNext));
					AnalyticsSa.track("TypesetError", object);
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
	 * Steps down one line at a time from the helper's start offset. It stops once the location
	 * reaches the note's end or the offset passes pageHeight, then returns the top of that line.
	 * With fontHeight 40, lineSpace 10 and start 100, reaching the end at 200 returns 160. A null
	 * bean returns start minus fontHeight.
	 */
	public float getNoteEndOffset(BookNoteBean bean) {
		NoteProcessHelper helper = noteHelper;
		float offset = helper.toNoteOffset(helper.getStartOffset());
		int x = TypesetConfig.leftPadding;
		// The location is probed one pixel inside the left padding.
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

	public void resetScroll() {

		// scrollTo runs only when currentState is non-zero. The offset is reset and fonts reloaded
		// every time.
		if (currentState != 0) {
			scrollTo(0, 0);
			currentState = 0;
		}
		scrollOffset = 0.0F;
		reloadFontSettings();
	}

	@Override
	public CircularArray<PageBitmap> getPageBitmaps() {
		return pageBitmaps;
	}

	/**
	 * While animating2 is set this does nothing, so a running second animation isn't cut off.
	 */
	public void stopScroll() {
		if (!animating2) {
			animating = false;
			scroller.forceFinished(true);
			if (isAnimating) {
				isAnimating = false;
				finishScroll();
				resetAnimState();
			}
		}
	}

	public float getNoteBeginOffset(BookNoteBean bean, float y) {
		// A negative y means the current read position is used.
		if (y < 0.0F) {
			y = getReadPosition();
		}
		float offset = noteHelper.toNoteOffset(y);
		int x = TypesetConfig.leftPadding;
		long location = noteHelper.getLocation(x + 1, x + 1, y, y);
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

	public final boolean isTailPageMarked() {
		if (pageBitmaps == null) {
			return false;
		}
		PageBitmap bitmap = pageBitmaps.j();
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
		paint.setTypeface(TypefaceHelper.getTypeface(settings.getFontName()));
	}

	@Override
	public void computeScroll() {
		if (isInEditMode()) {
			return;
		}
		if (isReadyToTurn()) {
			if (scroller2.computeScrollOffset()) {
				int curX = scroller2.getCurrX();
				int curY = scroller2.getCurrY();
				this.downX = curY;
				pageTurner.setOffset(curX, curY);
				// Integer division sets the threshold. A final Y of 1000 gives 1000 / 3 * 2 = 666.
				// Resetting currentMode makes the layout post fire once per animation.
				if (curY >= scroller2.getFinalY() / 3 * 2
						&& currentMode == DIRECTION_FORWARD) {
					postLayoutDelayed();
					currentMode = DIRECTION_NONE;
				}
				if (curY == scroller2.getFinalY()) {
					animating = false;
					downX = 0.0F;
					pageTurner.setOffset(0.0F, 0.0F);

					animating2 = false;

					boolean success = tryLoadNextPage();
					if (success) {
						// This path returns early, skipping startScroll and setTurning(false)
						// below.
						if (!isCurrentPageReady()) {
							resetBitmapHolders();
							animating = false;
							isCancelable = false;
							cancelPending = false;
							return;
						}
						startScroll(false);
					}
					pageTurner.setTurning(false);
				} else {
					postInvalidate();

				}
			}
		} else if (settings.turnMode == 1) {
			if (this.settings.hasTurnAnimation()) {
				if (settings.getTurnEffect() == 0) {
					if (scroller.computeScrollOffset()) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();
						pageTurner.updateCurl(x, y, false);
						postInvalidate();

						// A forward turn posts the layout once x falls to a third of the final X.
						// A backward turn posts the redraw once x reaches that third. Each fires
						// only once, because currentMode is reset.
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

						// Reaching the final coordinates counts as finished even before the
						// scroller reports it.
						if (x == scroller.getFinalX()
								&& y == scroller.getFinalY()) {
							scroller.abortAnimation();
							finished = true;
						}
						if (finished) {
							animating2 = false;
							animating = false;
							pageTurner.setTurning(false);
							pageTurner.finishTurn();
							redrawAll();
						}
					} else {
						if (pageTurner != null) {
							pageTurner.finishTurn();
						}
					}
				} else {
					if (scroller.computeScrollOffset()) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();

						pageTurner.updateSlide(x, y);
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
							pageTurner.setTurning(false);
							redrawAll();
						}
					}
				}
			} else {
				redrawAll();
			}
		}
	}

	@Override
	public void setBitmapCallBack(
			PageBitmapHolder.PageBitmapCallBack paramPageBitmapCallBack) {
		this.pageCallBack = paramPageBitmapCallBack;
	}

	public final void exposePages() {
		if (!exposeEnabled) {
			return;
		}
		// Exposure is skipped while a cancel is pending or an animation runs. Scroll mode exposes
		// every visible page, and paged mode only the page at slot 2.
		if (!cancelPending && !isAnimating) {
			int size = pageBitmaps.u();
			if (size == 0) {
				return;
			}
			if (SettingContent.getInstance().turnMode == 0) {
				for (int i = 0; i < size; i++) {
					PageBitmap bitmap = pageBitmaps.h(i);
					if (bitmap != null && bitmap.isVisible()) {
						bitmap.expose();
					}
				}
			} else {
				PageBitmap bitmap = pageBitmaps.h(2);
				if (bitmap != null) {
					bitmap.expose();
				}
			}
		}
	}

	public BookChapterInfo getChapterInfo() {
		try {
			// A missing page or chapter info yields null through the catch.
			return pageBitmaps.p(2).getChapterInfo();
		} catch (Throwable e) {
			return null;
		}
	}

	public boolean isLayoutDirty() {
		return this.inputLocked;
	}

	public final void resetBitmapHolders() {
		fromHolder = null;
		toHolder = null;
		pageTurner.setOffset(0.0F, 0.0F);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void invalidatePageBitmap(PageBitmap pageBitmap) {

		// The listener hears about every call, including a null page, before any checks.
		if (invalidateListener != null) {
			invalidateListener.invalidatePageBitmap(pageBitmap);
		}
		if (pageBitmap == null) {
			return;
		}
		if (pageBitmaps == null || pageBitmaps.u() == 0) {
			return;
		}
		boolean wasDrawn = pageBitmap.drawn;
		// refreshPages2 runs only the first time a page is marked drawn.
		if (!wasDrawn) {
			pageBitmap.drawn = true;
		}
		if (pageBitmap.pageView != null) {
			pageBitmap.pageView.invalidate();
		}
		if (!animating && !cancelPending && !isAnimating) {
			if (!wasDrawn) {
				refreshPages2();
			}
			// Paged mode redraws only when the page is held by the middle holder. Other modes
			// redraw if any holder has it.
			if (SettingContent.getInstance().turnMode == 1) {
				PageBitmap b2 = this.holders[1].getPageBitmap();
				if (b2 != null && b2 == pageBitmap
						&& b2.getDrawVersion() == pageBitmap.getDrawVersion()) {
					invalidate();
				}
			} else {
				for (BitmapHolder holder : this.holders) {
					PageBitmap pageBitmap2 = holder.getPageBitmap();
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
		// Posting defers exposure to the view's message queue.
		post(new Runnable() {
			@Override
			public void run() {
				TextDraw.exposePagesOf(TextDraw.this);
			}
		});
	}

	public BookChapterInfo getChapterInfoAtOffset() {
		if (pageBitmaps == null || pageBitmaps.u() == 0) {
			return null;
		}
		int pageIndex = getPageInfo(scrollOffset, true).pageIndex;
		try {
			return pageBitmaps.h(pageIndex).getChapterInfo();
		} catch (Throwable ex) {
			ex.getMessage();
			return null;
		}
	}

	public boolean isPageLocked() {
		return pageLocked;
	}
}
