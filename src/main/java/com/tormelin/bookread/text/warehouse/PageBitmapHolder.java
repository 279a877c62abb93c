package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.CircularArray;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.TextDraw;

/** The view that shows pages, as the page loader sees it. */
public interface PageBitmapHolder {
    /**
     * A new page: newBitmap follows clippedBitmap (fromStart) or comes before it; a null
     * clippedBitmap starts over with newBitmap as the current page. False when the page was not
     * taken (it is then recycled).
     */
    boolean onPageLoaded(PageBitmap clippedBitmap, PageBitmap newBitmap, boolean fromStart);

    void clearPages();

    /** Drops the pages out of view. */
    void trimPages();

    /** Hands a page back for recycling. */
    void addPageBitmap(PageBitmap old);

    PageBitmap getCurrentPage(boolean findCenter);

    PageBitmap getCurrentPageBitmap();

    CircularArray<PageBitmap> getPageBitmaps();

    void setPageBitmaps(CircularArray<PageBitmap> pageBitmaps);

    void setBitmapCallBack(PageBitmapCallBack callBack);

    void fillCurrentPageInfo(TextDraw.PageInfo info);

    float getScrollOffset();

    /** Told about pages the view no longer holds. */
    interface PageBitmapCallBack {
        void onRecycle(PageBitmap pageBitmap);
    }
}
