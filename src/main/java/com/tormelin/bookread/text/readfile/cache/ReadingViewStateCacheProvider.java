package com.tormelin.bookread.text.readfile.cache;

/** A reading screen that keeps view states of its pages (e.g. the pay panel's module page) per chapter. */
public interface ReadingViewStateCacheProvider {
    ReadingViewStateCache getViewStateCache();
}
