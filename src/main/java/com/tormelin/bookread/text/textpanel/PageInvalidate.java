package com.tormelin.bookread.text.textpanel;

/** Told when a page's drawing changed. */
public interface PageInvalidate {
    void invalidatePageBitmap(PageBitmap pageBitmap);

    void invalidateView();
}
